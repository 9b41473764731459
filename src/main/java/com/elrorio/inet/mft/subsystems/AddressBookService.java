/*
 * Keeps one contact-set service per domain, applies add and remove contact requests to it and
 * persists the result. On attach it subscribes to two request types. Each handler looks up the
 * domain's ContactSetService through the inherited getService and changes its contacts. It then
 * builds a fresh AddressBookServiceDescriptor from the current contacts and passes it to
 * updateDescriptor and then saveDescriptor. createService rebuilds the per-domain service from a
 * stored descriptor's contacts, and supports limits which descriptors this manager accepts.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.AddressBookServiceDescriptor;
import com.elrorio.inet.mft.ContactRequest;
import com.elrorio.inet.mft.ContactRequest2;
import com.elrorio.inet.mft.ContactRequestHandler;
import com.elrorio.inet.mft.ContactRequestHandler2;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.Service;

public class AddressBookService extends DomainServiceManager implements ContactRequestHandler2, ContactRequestHandler {

    public AddressBookService(String domainName, SubsystemContext subsystemContext) {
        super(strings, domainName, subsystemContext);
    }

    /**
     * Adds the request's contact to the named domain's set. Any failure, including a failed lookup
     * or cast, is wrapped in a RequestException tied to the source request. Because the method is
     * synchronized on this manager, the add, the descriptor rebuild and the save run as one step
     * with respect to other add or remove requests.
     */
    public synchronized void handle(ContactRequest2 source, EventContext context) throws Request.RequestException {
        boolean b1 = processing;
        try {
            String domain = source.getName();
            ContactSetService cs = (ContactSetService) getService(domain);
            cs.addContact(source.getContact());
            AddressBookServiceDescriptor abd = new AddressBookServiceDescriptor(cs.getContacts());
            updateDescriptor(domain, abd);
            saveDescriptor(domain, abd);
        } catch (Exception e) {
            throw new Request.RequestException(source, e);
        }
        if(AbstractEvent.flipped) processing = !b1;
    }

    /**
     * Mirrors the add handler: removes the contact from the domain's set and persists the
     * remaining contacts the same way, with the same exception wrapping.
     */
    public synchronized void visitContactRequest(ContactRequest source, EventContext context) throws Request.RequestException {
        boolean b0 = processing;
        try {
            String domain = source.getName();
            ContactSetService cs = (ContactSetService) getService(domain);
            cs.removeContact(source.getContact());
            AddressBookServiceDescriptor abd = new AddressBookServiceDescriptor(cs.getContacts());
            updateDescriptor(domain, abd);
            saveDescriptor(domain, abd);
        } catch (Exception e) {
            throw new Request.RequestException(source, e);
        }
        if(b0) AbstractEvent.flipped = !AbstractEvent.flipped;
    }

    /**
     * Compares exact classes, so a subclass of AddressBookServiceDescriptor is not supported.
     */
    protected boolean supports(ServiceDescriptor descriptor) {
        return AddressBookServiceDescriptor.class == descriptor.getClass();
    }

    protected ServiceDescriptor getDefaultDescriptor() {
        return new AddressBookServiceDescriptor();
    }

    /**
     * Expects an AddressBookServiceDescriptor, matching supports; any other descriptor type fails
     * here with a ClassCastException.
     */
    protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext context) throws Exception {
        AddressBookServiceDescriptor abd = (AddressBookServiceDescriptor) descriptor;
        return new ContactSetService(abd.getContacts());
    }

    /**
     * The superclass attaches first, and then both request types are subscribed. detach reverses
     * this order, unsubscribing before the superclass tears down.
     */
    protected void attach() {
        super.attach();
        context.attach(this, ContactRequest2.class);
        context.attach(this, ContactRequest.class);
    }

    protected void detach() {
        context.detach(this, ContactRequest2.class);
        context.detach(this, ContactRequest.class);
        super.detach();
    }

    public static boolean processing;

    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 84);
        }
        return chars;
    }

    /**
     * Each char is XORed with a key value picked by its index modulo 5, and the result is interned
     * so equal texts share one instance.
     */
    private static String xorString(char[] chars) {
        int count = chars.length;
        for (int i = 0; i < count; i++) {
            chars[i] = (char) (chars[i] ^ (char) (new int[]{37, 86, 85, 98, 84})[i % 5]);
        }
        return new String(chars).intern();
    }

    private static final String strings = xorString(xorChars(""));

}
