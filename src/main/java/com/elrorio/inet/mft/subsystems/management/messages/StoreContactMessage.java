/*
 * Holds a domain name and a Contact, and passes itself through accept to a
 * StoreContactMessage.Handler together with the caller's ManagementConnection. The two-argument
 * constructor routes through the setters, so the Assert.notNull checks live only in setDomainName
 * and setContact. toString joins both values with two labels that are computed once by the private
 * static helpers.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.Contact;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class StoreContactMessage implements Message<StoreContactMessage.Handler> {

    private String domainName;
    private Contact contact;

    public StoreContactMessage(String domainName, Contact contact) {
        // The setters run in order, so the domain name is checked and assigned before the contact
        // is checked.
        setDomainName(domainName);
        setContact(contact);
    }

    /**
     * Leaves both fields null until the setters are called.
     */
    public StoreContactMessage() {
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

    /**
     * The short name Handler refers to the nested StoreContactMessage.Handler interface.
     */
    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        // The output order is labels[1], the domain name, a quote, labels[0], the contact and a
        // closing brace.
        return labels[1] +
                domainName +
                '\'' +
                labels[0] +
                contact +
                '}';
    }

    public interface Handler extends Message.HandlerBase {
        void handle(StoreContactMessage message, ManagementConnection connection);
    }

    /**
     * Both labels are built when the class loads and are shared by every instance.
     */
    private static final String[] labels = {decodeString(toXorChars("")), decodeString(toXorChars(""))};

    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        // A one-character source is XORed with 's', which is the same value as decodeString's key
        // at index 4; longer sources pass through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 's';
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each character is XORed with the key for index % 5; for example, index 5 wraps around to
        // key 4. Running the method twice on the same array restores the input.
        for (int i = 0, l = chars.length; l > i; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 115;
                    break;
            }
            chars[i] =  (char) (chars[i] ^ key);
        }
        // Returns the pooled, interned String.
        return new String(chars).intern();
    }

}
