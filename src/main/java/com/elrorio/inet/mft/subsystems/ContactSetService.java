/*
 * Holds a set of contacts in memory and answers ContactsRequest events on the service's
 * EventContext. actualStart logs and attaches this handler for ContactsRequest, and actualStop
 * detaches it, so requests are answered only between start and stop. addContact and removeContact
 * change the set and log at FINE. getContacts returns an array, and sendContacts hands out a
 * read-only view of the live set.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Contact;
import com.elrorio.inet.mft.ContactsRequest;
import com.elrorio.inet.mft.ContactsRequestHandler;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ContactSetService extends AbstractService<EventContext> implements ContactsRequestHandler {

    /**
     * A HashSet, so equal contacts collapse to one entry; only the replace step in addContact
     * locks on it.
     */
    private final Collection<Contact> contacts;
    private final Logger logger;

    public ContactSetService(Contact... contacts) {
        // Duplicates among the arguments are dropped: passing two equal contacts leaves one.
        this.contacts = new HashSet<Contact>(Arrays.asList(contacts));
        this.logger = Logger.getLogger(messages[6]);

        this.logInit();
    }

    public void sendContacts(
        ContactsRequest request,
        EventContext context
    ) throws Request.RequestException {

        // The request gets an unmodifiable view, not a copy, so later adds and removes show
        // through it.
        request.setContacts(Collections.unmodifiableCollection(this.contacts));
    }

    public Contact[] getContacts() {
        return Algorithms.toArray(this.contacts, Contact.class);
    }
    
    public void addContact(Contact contact) {
        // For a contact equal to one already held, the remove-then-add swaps the stored instance
        // for the new one. HashSet.add alone would keep the old element.
        if (this.contacts.contains(contact)) {
            synchronized (this.contacts) {
                this.contacts.remove(contact);
                this.contacts.add(contact);
            }
            this.logRemoved(contact);
            // When AddressBookService.processing is false, the method ends after the replace.
            // Otherwise it goes on to the plain add below and also logs an add.
            if (!AddressBookService.processing)
                return;
        }

        this.contacts.add(contact);
        this.logAdded(contact);
    }

    public boolean removeContact(Contact contact) {
        // Returns whether an equal contact was held; only an actual removal is logged, by the
        // contact's name.
        if (this.contacts.remove(contact)) {
            this.logMessage(contact.getName());
            return true;
        }

        return false;
    }

    @Override
    public String toString() {
        // The set's own toString sits between a fixed label and a closing brace.
        return messages[1] + this.contacts + '}';
    }

    @Override
    protected void actualStart() throws Exception {
        this.logStart();
        this.attachListener();
    }

    @Override
    protected void actualStop() {
        this.detachListener();
        this.logStop();
    }

    @Override
    protected void actualDispose() {
        this.logDispose();
    }

    protected void attachListener() {
        // The context field comes from AbstractService. Attaching registers this object for
        // ContactsRequest events, which sendContacts answers.
        this.context.attach(this, ContactsRequest.class);
    }

    protected void detachListener() {
        this.context.detach(this, ContactsRequest.class);
    }
    
    private void logInit() {
        this.logAtLevel(Level.INFO, messages[2]);
    }

    private void logStart() {
        this.logAtLevel(Level.INFO, String.format(messages[4], this.context.getName()));
        this.logAtLevel(Level.CONFIG, this.toString());
    }

    private void logStop() {
        this.logAtLevel(Level.INFO, String.format(messages[7], this.context.getName()));
    }

    private void logDispose() {
        this.logAtLevel(Level.INFO, messages[0]);
    }
    
    private void logAdded(Contact contact) {
        this.logAtLevel(Level.FINE, messages[8] + contact);
    }
    
    private void logRemoved(Contact contact) {
        this.logAtLevel(Level.FINE, messages[5] + contact);
    }

    private void logMessage(String contactName) {
        this.logAtLevel(Level.FINE, messages[3] + contactName);
    }

    private void logAtLevel(Level level, String msg) {
        // Messages are emitted only when the logger accepts the level; the text is already built
        // by the caller.
        if (this.logger.isLoggable(level))
            this.logger.log(level, msg);
    }

    /**
     * Log texts and the logger name, each built once at class load by chars then decode.
     */
    private static final String[] messages = new String[]{
            decode(chars("")),
            decode(chars("")),
            decode(chars("")),
            decode(chars("")),
            decode(chars("")),
            decode(chars("")),
            decode(chars("")),
            decode(chars("")),
            decode(chars(""))
    };

    private static char[] chars(String text) {
        char[] cs = text.toCharArray();
        if (cs.length == 1) {
            // A one-character input is XORed with a fixed value first; longer inputs pass
            // unchanged.
            cs[0] ^= 0x38;
        }
        return cs;
    }

    private static String decode(char[] cs) {
        // Each char is XORed with one of five fixed keys picked by index modulo 5, and the result
        // is interned.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 56;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
