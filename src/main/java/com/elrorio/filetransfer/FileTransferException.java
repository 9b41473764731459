package com.elrorio.filetransfer;

import com.elrorio.util.ExceptionWrapper;

/**
 * An <code>Exception</code> raised when a file transfer operation fails, whatever the protocol.
 */
public class FileTransferException extends Exception implements ExceptionWrapper {
    /**
     * Kept in its own field and not passed to Exception, so getCause() does not return it; use
     * getException.
     */
    private Exception cause;

    public FileTransferException(String message) {
        super(message);
    }

    public FileTransferException(Exception cause) {
        // A null cause gives a null message instead of a NullPointerException.
        this(cause == null ? null : cause.getMessage(), cause);
    }

    public FileTransferException(String message, Exception cause) {
        this(message);
        this.cause = cause;
    }

    /**
     * Returns the chained <code>Exception</code>, or null.
     */
    public Exception getException() {
        return cause;
    }
}
