package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.Contact;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

/**
 * Management request carrying a domain name and the Contact to remove. The Contact reference is
 * stored as given.
 */
public class DeleteContactMessage implements Message<DeleteContactMessage.Handler> {

    private String domainName;
    private Contact contact;

    public DeleteContactMessage(String domainName, Contact contact) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(contact);
        this.contact = contact;
    }

    /**
     * Leaves both fields null until the setters run, so the getters can return null.
     */
    public DeleteContactMessage() {
    }

    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        Assert.notNull(contact);
        this.contact = contact;
    }

    @Override
    public String toString() {
        // The contact is rendered through its own toString, and a null field prints as "null".
        return "DeleteContactMessage{" + "domainName=" + domainName + ", " + "contact=" + contact + '}';
    }

    public static interface Handler extends Message.HandlerBase {
        void handle(DeleteContactMessage message, ManagementConnection connection);
    }
}
