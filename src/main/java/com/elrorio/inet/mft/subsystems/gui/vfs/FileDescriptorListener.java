package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.VirtualFileDescriptor;

interface FileDescriptorListener {
    void refresh();
    void fileAdded(VirtualFileDescriptor descriptor);
    void fileChanged(VirtualFileDescriptor descriptor);
    void moveUp(int index);
    void moveDown(int index);
}
