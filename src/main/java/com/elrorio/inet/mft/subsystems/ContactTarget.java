/*
 * Declares how an implementation adds itself to a contact list panel, with or without a default
 * contact or several contacts, and removes itself again.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Contact;

public interface ContactTarget extends SubsystemMarker {

    void addTo(ContactListPanel contactList);

    void addToWithContact(ContactListPanel contactList, Contact defaultContact);

    void addAllTo(ContactListPanel contactList, Contact... contacts);

    void removeFrom(ContactListPanel contactList);

}
