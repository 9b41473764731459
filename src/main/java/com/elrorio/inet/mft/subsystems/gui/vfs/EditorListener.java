/*
 * Receives the outcome of a FileDescriptorEditor session: either a newly built descriptor or a
 * cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.VirtualFileDescriptor;

interface EditorListener {
	void onDescriptorSaved(FileDescriptorEditor source, VirtualFileDescriptor descriptor);

	void onDescriptorCancelled(FileDescriptorEditor source);
}
