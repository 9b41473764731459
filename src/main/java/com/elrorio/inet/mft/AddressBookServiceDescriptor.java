/*
 * ServiceDescriptor that wraps a contacts array, which is never allowed to be null; the
 * no-argument form starts with an empty array. The copy constructor clones the array, so the two
 * descriptors share Contact objects but not the array itself. toString puts a header string, the
 * array's contents and a closing brace together.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

import java.util.Arrays;

@SuppressObfuscation

public class AddressBookServiceDescriptor implements ServiceDescriptor {

    private Contact[] contacts;


    public AddressBookServiceDescriptor(Contact[] contacts) {
        setContacts(contacts);
    }

    public AddressBookServiceDescriptor() {
        this(new Contact[0]);
    }

    public AddressBookServiceDescriptor(AddressBookServiceDescriptor descriptor) {
        this(descriptor.contacts.clone());
    }

    public Contact[] getContacts() {
        return contacts;
    }

    /**
     * Stores the caller's array without copying, and getContacts hands it back as is, so changes
     * through either reference show up here.
     */
    public void setContacts(Contact[] contacts) {
        Assert.notNull(contacts);
        this.contacts = contacts;
    }

    @Override
    public String toString() {
        return header + Arrays.toString(contacts) + '}';
    }

    private static char[] toKeyedChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] = (char)(chars[0] ^ '|');
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index mod 5 and interns the result that becomes
     * header.
     */
    private static String decodeString(char[] chars) {
        for(int i = 0, n = chars.length; i < n; i++) {
            char key = '|';
            switch(i % 5) {
                case 0: key = 'A'; break;
                case 1: key = 'g'; break;
                case 2: key = '*'; break;
                case 3: key = ']'; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        String ret = new String(chars);
        return ret.intern();
    }

    private static final String header = decodeString(toKeyedChars(""));
}
