/*
 * Extends VirtualFileDescriptor with a name, giving a value type whose equality, hash code and
 * string form come from the path plus that name. accept dispatches to the matching Handler. copy()
 * builds a new instance through the copy constructor, which runs the setName check again.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.VfsMarker;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;

public final class VirtualRemoteFileDescriptor extends VirtualFileDescriptor<VirtualRemoteFileDescriptor.Handler> {

    public interface Handler extends VfsMarker {
        void handle(VirtualRemoteFileDescriptor descriptor) throws Exception;
    }

    /**
     * Assigned through setName everywhere except the no-arg constructor, which sets the empty
     * string so the field is not null.
     */
    private String name;
    public static boolean flag;

    public VirtualRemoteFileDescriptor(String path, AccessPermissions accessPermissions, boolean secured, boolean denied,
                                       boolean indexable, String name) {
        super(path, accessPermissions, secured, denied, indexable);
        // Goes through setName, so the name check also applies during construction.
        setName(name);
    }

    public VirtualRemoteFileDescriptor() {
        this.name = "";
    }

    /**
     * Reads the source's path, permissions and flags through its getters and passes them to the
     * full constructor. The permissions object is passed on as the same reference the getter
     * returns.
     */
    public VirtualRemoteFileDescriptor(VirtualRemoteFileDescriptor virtualFileDescriptor) {
        this(
            virtualFileDescriptor.getPath(),
            virtualFileDescriptor.getAccessPermissions(),
            virtualFileDescriptor.isSecured(),
            virtualFileDescriptor.isDenied(),
            virtualFileDescriptor.isIndexable(),
            virtualFileDescriptor.name
        );
    }

    @Override
    public void accept(Handler handler) throws Exception {
        handler.handle(this);
    }

    public VirtualRemoteFileDescriptor copy() {
        return new VirtualRemoteFileDescriptor(this);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.isValidString(name);
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VirtualRemoteFileDescriptor that = (VirtualRemoteFileDescriptor) o;
        // Compares only path and name; permissions and the secured, denied and indexable flags do
        // not affect equality. hashCode uses the same two fields.
        return path.equals(that.path) && name.equals(that.name);
    }

    @Override
    public int hashCode() {
        int result = path.hashCode();
        result = 31 * result + name.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return name;
    }
}
