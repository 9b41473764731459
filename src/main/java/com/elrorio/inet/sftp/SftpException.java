package com.elrorio.inet.sftp;

/**
 * Thrown when an SFTP operation fails; keeps the exception that caused it.
 */
public class SftpException extends java.io.IOException {

    /**
     * Kept alongside the Throwable cause. May be null, since the one-argument constructor passes
     * null.
     */
    private final Exception exception;

    public SftpException(String message) {
        this(message, null);
    }

    public SftpException(String message, Exception exception) {
        super(message, exception);
        this.exception = exception;
    }

    /**
     * Returns the exception that caused this one, or <code>null</code>.
     */
    public Exception getException() {
        return exception;
    }
}
