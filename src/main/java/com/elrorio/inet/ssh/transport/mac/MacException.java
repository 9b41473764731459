package com.elrorio.inet.ssh.transport.mac;

/**
 * Thrown when a message authentication code can't be made or does not match.
 */
public class MacException extends com.elrorio.inet.ssh.transport.TransportException {

    public MacException(String message) {
        super(message);
    }

    /**
     * Wraps a cause so that MAC failures can be handled as TransportException.
     */
    public MacException(Exception cause) {
        super(cause);
    }
}
