package com.elrorio;

import java.io.File;
import java.util.EventObject;

/**
 * Fired when a file has been decompressed.
 */
public class DecompressedEvent extends EventObject {
    private final File file;

    public DecompressedEvent(Object source, File file) {
        // EventObject rejects a null source with IllegalArgumentException.
        super(source);
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
