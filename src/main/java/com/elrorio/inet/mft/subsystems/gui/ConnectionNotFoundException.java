package com.elrorio.inet.mft.subsystems.gui;

/**
 * Signals that no stored manager connection has the requested name.
 */
public class ConnectionNotFoundException extends Exception {
}
