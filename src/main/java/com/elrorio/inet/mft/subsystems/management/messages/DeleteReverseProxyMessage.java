/*
 * Holds a domain name and a reverse proxy name for the nested Handler; accept dispatches by
 * calling handler.handle with itself and the ManagementConnection. The two-argument constructor
 * and the setters check each value with Assert.notNull, while the no-argument constructor leaves
 * both fields null for the setters to fill.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class DeleteReverseProxyMessage implements Message<DeleteReverseProxyMessage.Handler> {

    private String domainName;
    private String proxyName;

    public DeleteReverseProxyMessage(String domainName, String proxyName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(proxyName);
        this.proxyName = proxyName;
    }

    public DeleteReverseProxyMessage() {
        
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

    public String getProxyName() {
        return proxyName;
    }

    public void setProxyName(String proxyName) {
        Assert.notNull(proxyName);
        this.proxyName = proxyName;
    }

    @Override
    public String toString() {
        // Emits labels[1] before domainName and labels[0] before proxyName, quotes both values and
        // ends with a closing brace.
        return labels[1] + domainName + '\'' + labels[0] + proxyName + '\'' + '}';
    }

    /**
     * Initialised once per class load; encodeChars feeds each char array into decodeString.
     */
    private static final String[] labels = { decodeString(encodeChars("")),
            decodeString(encodeChars("")) };

    /**
     * Works in place: the char at index i is XORed with 46, 123, 84, 92 or 4 for i % 5 of 0 to 4
     * (so i = 5 uses 46), and then the string is interned.
     */
    private static final String decodeString(char[] array) {
        int length = array.length;
        for (int index = 0; length > index; index++) {
            int intermediateKey = 0;
            switch (index % 5) {
            case 0:
                intermediateKey = 46;
                break;
            case 1:
                intermediateKey = 123;
                break;
            case 2:
                intermediateKey = 84;
                break;
            case 3:
                intermediateKey = 92;
                break;
            default:
                intermediateKey = 4;
                break;
            }
            array[index] ^= intermediateKey;
        }
        return new String(array).intern();
    }

    /**
     * Changes only a one-character array, XORing it with 4; longer or empty arrays are returned as
     * they are.
     */
    private static final char[] encodeChars(String clearString) {
        char[] array = clearString.toCharArray();
        if (array.length == 1) {
            array[0] ^= 4;
        }
        return array;
    }

    public static interface Handler extends Message.HandlerBase {

        void handle(DeleteReverseProxyMessage message, ManagementConnection connection);

    }

}
