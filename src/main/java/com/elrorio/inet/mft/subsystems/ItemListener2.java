/*
 * Notified when a FileEntry2 is added, replaced by another entry, or removed.
 */
package com.elrorio.inet.mft.subsystems;

public interface ItemListener2 {
	
	void itemAdded(FileEntry2 fileEntry);	

	void itemChanged(FileEntry2 source, FileEntry2 destination);

	void itemRemoved(FileEntry2 fileEntry);
}
