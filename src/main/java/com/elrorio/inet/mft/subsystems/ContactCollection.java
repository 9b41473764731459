/*
 * Declares operations on a collection of contacts and of named entries of a subsystem marker type,
 * including selecting and deselecting entries by name.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Contact;

public interface ContactCollection<T extends SubsystemMarker> {
	
	void addContact(Contact contact);
	
	void removeContact(Contact contact);
	
	void addContacts(Contact... contacts);
	
	boolean hasContact(Contact contact);
	
	void addEntry(T entry);
	
	void addEntryName(String entryName);
	
	void removeEntryName(String entryName);
	
	void selectEntry(String entryName);
	
	void deselectEntry(String entryName);
}
