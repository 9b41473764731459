/*
 * Carries an array of contacts across a management connection. accept passes the message and the
 * connection to Handler.handle for typed dispatch. The constructor goes through setContacts, so
 * the null check lives in one place. The no-argument constructor leaves contacts null until the
 * setter is called.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.Contact;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

import java.util.Arrays;

public class ContactsMessage implements Message<ContactsMessage.Handler> {

    /**
     * Label written before the contact list in toString, computed once at class load through
     * decodeChars and decodeString.
     */
    private static final String prefix = decodeString(decodeChars(""));
    private Contact[] contacts;

    public ContactsMessage(Contact[] contacts) {
        setContacts(contacts);
    }

    public ContactsMessage() {
    }

    /**
     * Returns the internal array itself, so the caller shares it with this message.
     */
    public Contact[] getContacts() {
        return contacts;
    }

    public void setContacts(Contact[] contacts) {
        Assert.notNull(contacts);
        this.contacts = contacts;
    }

    public void accept(ContactsMessage.Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(prefix);
        // Arrays.toString shows each contact's own toString in brackets, and shows "null" if
        // contacts was never set.
        builder.append(Arrays.toString(contacts));
        builder.append('}');

        return builder.toString();
    }

    // Single-character strings get an extra XOR before decodeString
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();

        // An empty literal skips this step and yields an empty array.
        if (1 == chars.length) {
            chars[0] ^= 88;
        }

        return chars;
    }

    // XORs each character with a five-value rotating key
    private static String decodeString(char chars[])
    {
        // Although default is written first, Java still matches cases 0 to 3 by value, so only i %
        // 5 == 4 reaches default; index 4 and index 9 both land there. The array is changed in
        // place before the string is interned.
        int i = 0;
        for(int k = chars.length; k > i; i++)
        {
            char j;

            switch(i % 5)
            {
            default:
                j = 88;
                break;

            case 0:
                j = 67;
                break;

            case 1:
                j = 95;
                break;

            case 2:
                j = 102;
                break;

            case 3:
                j = 112;
                break;
            }

            chars[i] ^= j;
        }

        return (new String(chars)).intern();
    }

    /**
     * Typed callback for consumers of contact messages; accept invokes it.
     */
    public interface Handler extends Message.HandlerBase {

        void handle(ContactsMessage message, ManagementConnection connection);
    }
}
