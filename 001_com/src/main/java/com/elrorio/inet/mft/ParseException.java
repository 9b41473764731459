package com.elrorio.inet.mft;

/**
 * A log record that its format cannot read.
 */
public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }

    public ParseException(Throwable cause) {
        super(cause);
    }
}
