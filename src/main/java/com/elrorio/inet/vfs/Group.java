package com.elrorio.inet.vfs;

/**
 * Named group of accounts sharing a set of virtual resources.
 */
public class Group {

    private String name;
    private VirtualFileDescriptor[] resources;

    public Group(String name, VirtualFileDescriptor[] resources) {
        this.name = name;
        this.resources = resources;
    }

    /**
     * Create a group that starts with the resources of the parent group.
     */
    public Group(Group parent) {
        // The array is copied, so replacing slots here leaves the parent unchanged. The
        // descriptors themselves are still shared.
        this(parent.name, parent.resources.clone());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the internal array, so writes by callers change this group.
     */
    public VirtualFileDescriptor[] getResources() {
        return resources;
    }

    @Override
    public String toString() {
        return name;
    }
}
