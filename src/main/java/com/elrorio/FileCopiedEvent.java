package com.elrorio;

import java.util.EventObject;

/**
 * Fired when a file has been copied.
 */
public class FileCopiedEvent extends EventObject {
    private final String source;
    private final String destination;

    /**
     * origin becomes the event source. FileOperations passes the absolute paths of the copied file
     * and of its copy.
     */
    public FileCopiedEvent(Object origin, String source, String destination) {
        super(origin);
        this.source = source;
        this.destination = destination;
    }

    public String getSourcePath() {
        return source;
    }

    public String getDestinationPath() {
        return destination;
    }
}
