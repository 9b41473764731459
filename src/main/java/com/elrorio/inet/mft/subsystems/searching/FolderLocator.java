package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.Assert;

/**
 * Locates the whole index folder of a domain.
 */
public class FolderLocator implements SearchVisitor<FolderVisitor> {

    private final String folder;

    public FolderLocator(String folder) {
        Assert.notNull(folder);
        this.folder = folder;
    }

    /**
     * Passes itself to the handler, which resolves the domain's whole index folder.
     */
    public Object visit(FolderVisitor handler) throws Exception {
        return handler.visit(this);
    }

    public String getFolder() {
        return folder;
    }

    public String toString() {
        return "FolderLocator{folder='" + folder + "'}";
    }
}
