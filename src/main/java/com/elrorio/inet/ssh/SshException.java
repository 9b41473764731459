package com.elrorio.inet.ssh;

/**
 * Thrown when an SSH session or task fails.
 */
public class SshException extends Exception {

    public SshException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause.
     */
    public SshException(String message, Throwable cause) {
        super(message, cause);
    }
}
