package com.elrorio.inet.smtp2;

/**
 * The SMTP session failed, or the server refused a command.
 */
public class SmtpException extends Exception {

    public SmtpException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, so callers can inspect the original exception.
     */
    public SmtpException(String message, Exception cause) {
        super(message, cause);
    }
}
