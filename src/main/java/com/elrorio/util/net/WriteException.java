package com.elrorio.util.net;

/**
 * Thrown when data can't be written to a connection (the peer may have gone).
 */
public class WriteException extends ConnectionException {

    /**
     * Wraps the cause so callers can catch write failures apart from read failures.
     */
    public WriteException(Throwable cause) {
        super(cause);
    }
}
