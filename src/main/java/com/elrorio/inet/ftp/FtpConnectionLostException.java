package com.elrorio.inet.ftp;

/**
 * An <code>FtpException</code> raised when the control connection breaks.
 */
public class FtpConnectionLostException extends FtpException {
    /**
     * The cause is kept by FtpException and returned by its getException, not by getCause.
     */
    public FtpConnectionLostException(String message, Exception cause) {
        super(message, cause);
    }
}
