package com.elrorio.inet.mft;

import java.io.IOException;

/**
 * A log record that its format cannot read: a failure of reading the log, so the readers that
 * pass on the log's I/O errors (the report and restore tasks) pass it on too.
 */
public class ParseException extends IOException {

    public ParseException(String message) {
        super(message);
    }

    /**
     * The message is taken from cause.toString(), as IOException does.
     */
    public ParseException(Throwable cause) {
        super(cause);
    }
}
