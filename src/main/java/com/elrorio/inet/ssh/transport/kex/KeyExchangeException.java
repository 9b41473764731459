package com.elrorio.inet.ssh.transport.kex;

/**
 * Thrown when the SSH key exchange fails.
 */
public class KeyExchangeException extends com.elrorio.inet.ssh.transport.TransportException {

    public KeyExchangeException(String message) {
        super(message);
    }

    /**
     * Wraps provider and I/O failures, keeping them as the cause.
     */
    public KeyExchangeException(Exception cause) {
        super(cause);
    }
}
