/*
 * Function that wraps each VirtualFileDescriptor in a FileDescriptorEntry tagged with one fixed
 * label, so that a collection of descriptors maps to entries sharing that label.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.functor.UnaryFunction;

public class FileDescriptorMapper extends UnaryFunction<VirtualFileDescriptor, FileDescriptorEntry> {

    public FileDescriptorMapper(String label) {
        this.label = label;
    }

    public FileDescriptorEntry evaluate(VirtualFileDescriptor d) {
        return new FileDescriptorEntry(d, label);
    }

    private final String label;
}
