/*
 * Callback that assigns given contacts to a DeleteContactsTask or clears the contacts from it.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Contact;

public interface ContactAssigner {

	void assignContacts(DeleteContactsTask deleteContactsTask, Contact... contacts);

	void clearContacts(DeleteContactsTask deleteContactsTask);

}
