package com.elrorio;

import java.io.File;
import java.util.EventObject;

/**
 * Event carrying a source file and a target file.
 */
public class FileMoveEvent extends EventObject {
    /* Properties */
    private File sourceFile;

    private File targetFile;

    /**
     * Constructs an instance of this class by calling super
     * 
     * @param source
     *            The source of the object
     */
    public FileMoveEvent(Object source, File sourceFile, File targetFile) {
        super(source);
        this.sourceFile = sourceFile;
        this.targetFile = targetFile;
    }

    /**
     * Gets the sourceFile
     * 
     * @return The sourceFile
     */
    public File getSourceFile() {
        return sourceFile;
    }

    /**
     * Gets the target file
     * 
     * @return The target file
     */
    public File getTargetFile() {
        return targetFile;
    }
}
