package com.elrorio.inet.ftp;

/**
 * Raised when an address argument cannot be written or read.
 */
public class FormatException2 extends Exception {
    public FormatException2(Exception cause) {
        // The cause must not be null, because its message is read here; that message becomes this
        // exception's message.
        super(cause.getMessage(), cause);
    }
}
