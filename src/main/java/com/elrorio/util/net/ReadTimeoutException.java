/*
 * Signals a timeout while reading from a connection as a ConnectionException subtype, so callers
 * can catch it apart from other connection failures; each constructor passes its message and cause
 * to the superclass.
 */
package com.elrorio.util.net;

/**
 * Thrown when timeout occurs while reading from connection
 *
 */
public class ReadTimeoutException extends ConnectionException {

    public ReadTimeoutException() {
    }

    public ReadTimeoutException(String s) {
        super(s);
    }

    public ReadTimeoutException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public ReadTimeoutException(Throwable throwable) {
        super(throwable);
    }
}
