package com.elrorio.inet.ssh;

/**
 * One encoded terminal mode of a pty request (RFC 4254, section 8); each mode class has its
 * {@link TerminalModeAssembler}.
 */
public interface TerminalMode {
}
