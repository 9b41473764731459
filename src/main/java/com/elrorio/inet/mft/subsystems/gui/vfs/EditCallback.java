package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.VirtualFileDescriptor;

/**
 * Receives the outcome of the virtual file editor: the edited descriptor, or none when the edit is cancelled.
 */
public interface EditCallback {
    /**
     * Receives the descriptor as opened and the edited result.
     */
    void onDescriptorEdited(VirtualFileEditor source, VirtualFileDescriptor oldDescriptor, VirtualFileDescriptor newDescriptor);

    void onEditCancelled(VirtualFileEditor source);
}
