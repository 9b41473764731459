/*
 * Callback for the outcome of a ContactSaveTask: either the saved Contact or a cancellation.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Contact;

public interface ContactHandler {

    public abstract void onSaved(ContactSaveTask contactsavetask, Contact contact);

    public abstract void onCancelled(ContactSaveTask contactsavetask);
}
