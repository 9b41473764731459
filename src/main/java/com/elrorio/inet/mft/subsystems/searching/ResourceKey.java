package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.Assert;

import java.io.File;

/**
 * Locates the index of an account: its domain's folder and the account's name.
 */
public class ResourceKey implements SearchVisitor<IndexFolderResolver> {

    private final String folder;
    private final String name;

    public ResourceKey(String folder, String name) {
        Assert.notNull(folder);
        this.folder = folder;
        Assert.notNull(name);
        this.name = name;
    }

    /**
     * Lets the resolver map this key to the directory holding the account's index.
     */
    public File visit(IndexFolderResolver handler) throws Exception {
        return handler.resolveFile(this);
    }

    public String getFolder() {
        return folder;
    }

    public String getName() {
        return name;
    }

    /**
     * Both parts are shown, so log lines tell apart accounts of different domains.
     */
    public String toString() {
        return "ResourceKey{folder='" + folder + "', name='" + name + "'}";
    }
}
