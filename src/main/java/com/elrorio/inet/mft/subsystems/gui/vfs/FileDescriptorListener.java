/*
 * Callbacks for adding, editing, removing and reordering virtual file descriptor entries; edits
 * and removals name the descriptor, while moves give its row index.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.VirtualFileDescriptor;

interface FileDescriptorListener {
    void addEntry();
    void editEntry(VirtualFileDescriptor descriptor);
    void removeEntry(VirtualFileDescriptor descriptor);
    void moveUp(int index);
    void moveDown(int index);
}
