/*
 * Checked IOException for connection failures; constructors that take a cause attach it through
 * initCause, so getCause returns it.
 */
package com.elrorio.util.net;

import java.io.IOException;

public class ConnectionException extends IOException {

    public static boolean enabled;

    public ConnectionException() {
    }

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }

    public ConnectionException(Throwable cause) {
        initCause(cause);
    }
}
