package com.elrorio.inet.ssh.transport.keyformat;

/**
 * Thrown when a public key or signature blob is not in the expected format.
 */
public class KeyFormatException extends java.io.IOException {

    public KeyFormatException(String message) {
        super(message);
    }

    /**
     * Reuses the cause's message, which may be null, and keeps the cause for tracing.
     */
    public KeyFormatException(Exception cause) {
        super(cause.getMessage(), cause);
    }
}
