package com.elrorio.inet.ssh.transport;

/**
 * Thrown when the server's host key is not accepted.
 */
public class InvalidHostKeyException extends TransportException {

    /**
     * The message is passed unchanged to TransportException.
     */
    public InvalidHostKeyException(String message) {
        super(message);
    }
}
