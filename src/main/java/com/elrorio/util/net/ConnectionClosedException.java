package com.elrorio.util.net;

/**
 * Thrown when the peer has closed the connection.
 */
public class ConnectionClosedException extends ConnectionException {

    /**
     * Keeps the low-level exception that revealed the closure as the cause.
     */
    public ConnectionClosedException(Throwable cause) {
        super(cause);
    }
}
