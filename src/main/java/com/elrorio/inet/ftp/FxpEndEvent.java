package com.elrorio.inet.ftp;

import java.util.EventObject;

/**
 * Fired when a server to server (FXP) transfer of a file has ended.
 */
public class FxpEndEvent extends EventObject {
    private final Object target;
    private final String filename;

    /**
     * Source and target are kept as Object, so listeners must cast them to whatever type the
     * firing code passed.
     */
    public FxpEndEvent(Object source, Object target, String filename) {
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
