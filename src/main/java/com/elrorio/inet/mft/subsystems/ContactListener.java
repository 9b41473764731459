/*
 * Callback through which a ContactLoadTask reports a new contact array, or reports that its
 * contacts were cleared.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Contact;

public interface ContactListener {

    void contactsUpdated(ContactLoadTask source, Contact[] contacts);

    void contactsCleared(ContactLoadTask source);

}
