/*
 * Holds the path, permissions and flags that all virtual files share, read once from a descriptor
 * at construction, while subclasses supply storage and resolution. The path is stored in
 * normalized form, so contains, containsPath and isSamePath can compare plain strings. A path
 * contains another when the two are equal or the other starts with this path plus the separator.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.Visitable;

public abstract class AbstractVirtualFile<V extends Visitable.VisitorBase>
        implements VirtualFile<V> {

    protected final String path;
    protected final AccessPermissions permissions;
    protected final boolean secured;
    protected final boolean denied;
    /**
     * The only non-final field, though nothing in this class writes it after construction.
     */
    protected boolean indexable;

    protected AbstractVirtualFile(VirtualFileDescriptor descriptor) {
        // Resolving against the empty root gives the normalized form that the string comparisons
        // below depend on.
        this.path = VirtualPathTools.resolve(VirtualPathTools.getEmpty(), descriptor.getPath());
        Assert.notNull(descriptor.getAccessPermissions());
        this.permissions = descriptor.getAccessPermissions();
        this.secured = descriptor.isSecured();
        this.denied = descriptor.isDenied();
        this.indexable = descriptor.isIndexable();
    }

    public String getName() {
        return VirtualPathTools.getName(path);
    }

    public String getPath() {
        return this.path;
    }

    public AccessPermissions getAccessPermissions() {
        // Returns a new AccessPermissions constructed from the stored one rather than the field
        // itself.
        return new AccessPermissions(this.permissions);
    }

    public boolean isSecured() {
        return this.secured;
    }

    public boolean isDenied() {
        return this.denied;
    }

    public boolean isIndexable() {
        return this.indexable;
    }

    public boolean contains(VirtualFile toSearch) {
        // The separator suffix keeps a sibling with a shared prefix from matching: with path
        // /data, /data/x matches but /database does not.
        return this.path.equals(toSearch.getPath())
                || toSearch.getPath().startsWith(this.path + VirtualPathTools.getSeparator());
    }

    public boolean containsPath(String otherPath) {
        // The argument is resolved against the empty root as the constructor does for its own
        // path, so both sides are in the same form before comparing.
        String normalizedPath = VirtualPathTools.resolve(VirtualPathTools.getEmpty(), otherPath);
        return this.path.equals(normalizedPath)
                || normalizedPath.startsWith(this.path + VirtualPathTools.getSeparator());
    }

    public boolean isSamePath(VirtualFile otherFile) {
        return this.path.equals(otherFile.getPath());
    }

    public String toString() {
        return this.path;
    }
}
