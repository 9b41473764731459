package com.elrorio.inet.ftp;

import java.util.EventObject;

/**
 * Fired when a server to server (FXP) transfer of a file starts.
 */
public class FxpStartEvent extends EventObject {
    private final Object target;
    private final String filename;

    /**
     * Source and target are untyped Objects; listeners cast them to the type the firing code used.
     */
    public FxpStartEvent(Object source, Object target, String filename) {
        super(source);
        this.target = target;
        this.filename = filename;
    }

    public Object getTarget() {
        return target;
    }

    public String getFilename() {
        return filename;
    }
}
