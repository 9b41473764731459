package com.elrorio;

/**
 * An <code>Exception</code> raised when a transfer thread fails or is interrupted.
 */
public class TransferException extends Exception {
    public TransferException(String message) {
        super(message);
    }

    public TransferException(Throwable cause) {
        // The cause's message becomes this exception's message. A null cause gives a null message.
        super(cause == null ? null : cause.getMessage(), cause);
    }

    public TransferException(String message, Throwable cause) {
        super(message, cause);
    }
}
