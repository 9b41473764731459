/*
 * Sends an array of domain names to the nested Handler; accept calls handler.handle with this
 * message and the ManagementConnection. The constructor and setNames check the array with
 * Assert.notNull and keep that same array, so getNames returns it uncopied and any holder's edits
 * are shared.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

import java.util.Arrays;

public class DomainNamesMessage implements Message<DomainNamesMessage.Handler> {

    private String[] names;

    public DomainNamesMessage(String[] names) {
        Assert.notNull(names);
        this.names = names;
    }

    public DomainNamesMessage() {
        
    }

    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String[] getNames() {
        return names;
    }

    public void setNames(String[] names) {
        Assert.notNull(names);
        this.names = names;
    }

    @Override
    public String toString() {
        // Arrays.toString gives the [a, b] form, [] for an empty array, and null if names was
        // never set.
        return label + Arrays.toString(names) + '}';
    }

    private static final String label = decodeString(encodeChars(""));

    /**
     * XORs char i in place with 20, 105, 75, 28 or 66 by i % 5 (i = 4 uses 66), and the string is
     * interned.
     */
    private static final String decodeString(char[] array) {
        int length = array.length;
        for (int index = 0; length > index; index++) {
            int intermediateKey = 0;
            switch (index % 5) {
            case 0:
                intermediateKey = 20;
                break;
            case 1:
                intermediateKey = 105;
                break;
            case 2:
                intermediateKey = 75;
                break;
            case 3:
                intermediateKey = 28;
                break;
            default:
                intermediateKey = 66;
                break;
            }
            array[index] ^= intermediateKey;
        }
        return new String(array).intern();
    }

    /**
     * Only one-char input is XORed, with 66.
     */
    private static final char[] encodeChars(String clearString) {
        char[] array = clearString.toCharArray();
        if (array.length == 1) {
            array[0] ^= 66;
        }
        return array;
    }

    public static interface Handler extends Message.HandlerBase {

        void handle(DomainNamesMessage message, ManagementConnection connection);

    }

}
