package com.elrorio.inet.mft.application.shell;

/**
 * The request of the shell command without an argument: the help text.
 */
public class DefaultShellSession extends HelpRequest {
}
