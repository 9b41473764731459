package com.elrorio.inet.ftp;

import java.util.EventObject;

/**
 * Fired when a server to server (FXP) transfer of a file fails.
 */
public class FxpFailedEvent extends EventObject {
    private final Object target;
    private final String filename;
    private final Exception exception;

    /**
     * Source and target are untyped, so listeners cast them; the exception is whatever ended the
     * transfer.
     */
    public FxpFailedEvent(Object source, Object target, String filename, Exception exception) {
        super(source);
        this.target = target;
        this.filename = filename;
        this.exception = exception;
    }

    public Object getTarget() {
        return target;
    }

    public String getFilename() {
        return filename;
    }

    public Exception getException() {
        return exception;
    }
}
