/*
 * Receives the result of a VirtualFileEditor session: onEdited gets the editor with its old and
 * new descriptors, and onCancelled gets the editor alone.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.VirtualFileDescriptor;

interface FileEntryListener {
   void onEdited(VirtualFileEditor editor, VirtualFileDescriptor oldDescriptor, VirtualFileDescriptor newDescriptor);

   void onCancelled(VirtualFileEditor editor);
}
