package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.VirtualFileDescriptor;

interface FileEntryListener {
   void onEdited(EntryEditor editor, VirtualFileDescriptor oldDescriptor, VirtualFileDescriptor newDescriptor);

   void onCancelled(EntryEditor editor);
}
