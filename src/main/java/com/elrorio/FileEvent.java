/*
 * Event that carries the File it refers to. dispatchTo hands the event to a CompressionListener's
 * onCompressed callback and does nothing when the listener is null.
 */
package com.elrorio;

import java.io.File;
import java.util.EventObject;

/**
 * An event that carries the file it refers to.
 */
public class FileEvent extends EventObject {
	private static final long serialVersionUID = -2519273170492992626L;

	private File file;

    public FileEvent(Object source, File file) {
        super(source);
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public void dispatchTo(CompressionListener listener) {
        if(listener != null) {
            listener.onCompressed(this);
        }
    }
}
