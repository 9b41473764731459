/*
 * Gives SCP failures their own IOException subtype; the cause-taking constructor copies the
 * cause's message and attaches the cause.
 */
package com.elrorio.inet.scp;

import java.io.IOException;

public final class ScpException extends IOException {

    public ScpException(Throwable cause) {
        super(cause.getMessage());
        initCause(cause);
    }

    public ScpException(String message) {
        super(message);
    }

    public ScpException() {
    }

}
