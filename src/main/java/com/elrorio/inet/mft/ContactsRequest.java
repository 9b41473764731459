/*
 * Collects contacts from a handler: the request starts with no contacts, and accept passes it to
 * the handler's sendContacts, which can store a non-null collection through setContacts.
 * getContacts returns null until then, and a request nobody handles ends in
 * RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Collection;

public class ContactsRequest implements Request<ContactsRequestHandler> {

    private Collection<Contact> contacts;

    public Collection<Contact> getContacts() {
        return contacts;
    }

    public void setContacts(Collection<Contact> aContacts) {
        Assert.notNull(aContacts);
        contacts = aContacts;
    }

    /**
     * Returns true once sendContacts returns; exceptions from it propagate.
     */
    public boolean accept(ContactsRequestHandler contactsRequestHandler, EventContext eventContext) throws Request.RequestException {
        contactsRequestHandler.sendContacts(this, eventContext);
        return true;
    }

    public void onNotHandled() throws Request.RequestException {
        throw new Request.RequestNotHandledException(this);
    }
}
