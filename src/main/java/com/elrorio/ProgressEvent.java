package com.elrorio;

import java.util.EventObject;

/**
 * Event carrying a progress value.
 */
public class ProgressEvent extends EventObject {
    /* Properties */

    /**
     * 
     * The progress
     */
    private int progress;

    /**
     * Constructs an instance of this class by calling super
     * 
     * @param source
     *            The source of the object
     * @param progress
     *            The progress
     */
    public ProgressEvent(Object source, int progress) {
        super(source);
        this.progress = progress;
    }

    /**
     * Gets the progress
     * 
     * @return The progress
     */
    public int getProgress() {
        return progress;
    }
}
