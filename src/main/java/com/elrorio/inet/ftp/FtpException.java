package com.elrorio.inet.ftp;

import com.elrorio.util.ExceptionWrapper;

/**
 * An <code>Exception</code> raised when an FTP command or transfer fails.
 */
public class FtpException extends Exception implements ExceptionWrapper {
    /**
     * Kept apart from Throwable's own cause, so getCause returns null while getException returns
     * this value.
     */
    private Exception cause;

    public FtpException(String message) {
        super(message);
    }

    public FtpException(Exception cause) {
        // The cause must not be null. Its message becomes this exception's message.
        this(cause.getMessage(), cause);
    }

    public FtpException(String message, Exception cause) {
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
