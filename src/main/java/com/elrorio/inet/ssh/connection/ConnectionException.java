package com.elrorio.inet.ssh.connection;

/**
 * Thrown when the SSH connection layer fails or its connection is closed.
 */
public class ConnectionException extends java.io.IOException {

    public ConnectionException(String message) {
        super(message);
    }

    /**
     * The cause's message becomes this exception's message.
     */
    public ConnectionException(Exception cause) {
        super(cause.getMessage(), cause);
    }
}
