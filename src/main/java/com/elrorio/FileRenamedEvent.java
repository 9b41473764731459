package com.elrorio;

import java.util.EventObject;

/**
 * Fired when a file has been renamed.
 */
public class FileRenamedEvent extends EventObject {
    private final String oldName;
    private final String newName;

    /**
     * source is the firing object. Both names are stored as given, with no normalizing.
     */
    public FileRenamedEvent(Object source, String oldName, String newName) {
        super(source);
        this.oldName = oldName;
        this.newName = newName;
    }

    public String getOldName() {
        return oldName;
    }

    public String getNewName() {
        return newName;
    }
}
