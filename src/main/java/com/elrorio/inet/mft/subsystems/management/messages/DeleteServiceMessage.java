/*
 * Pairs a domain name with a ServiceDescriptor and hands both to the nested Handler: accept calls
 * handler.handle with this message and the ManagementConnection. The domain name is checked with
 * Assert.notNull in both the two-argument constructor and its setter, but the descriptor is
 * checked only by its setter. The no-argument constructor leaves both fields null.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class DeleteServiceMessage implements Message<DeleteServiceMessage.Handler> {

    private String domainName;
    private ServiceDescriptor descriptor;

    public DeleteServiceMessage(String domainName, ServiceDescriptor descriptor) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        // Stored without an Assert.notNull call, unlike in setDescriptor, so a null descriptor can
        // enter here.
        this.descriptor = descriptor;
    }

    public DeleteServiceMessage() {
        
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

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    @Override
    public String toString() {
        // The descriptor is appended through its own toString and, unlike domainName, is not
        // quoted; a null descriptor prints as null.
        return labels[1] + domainName + '\'' + labels[0] + descriptor + '}';
    }

    private static final String[] labels = { decodeString(encodeChars("")),
            decodeString(encodeChars("")) };

    /**
     * XORs each char in place with 71, 13, 6, 122 or 29, chosen by index % 5 (index 4 uses 29),
     * and interns the resulting string.
     */
    private static final String decodeString(char[] array) {
        int length = array.length;
        for (int index = 0; length > index; index++) {
            int intermediateKey = 0;
            switch (index % 5) {
            case 0:
                intermediateKey = 71;
                break;
            case 1:
                intermediateKey = 13;
                break;
            case 2:
                intermediateKey = 6;
                break;
            case 3:
                intermediateKey = 122;
                break;
            default:
                intermediateKey = 29;
                break;
            }
            array[index] ^= intermediateKey;
        }
        return new String(array).intern();
    }

    /**
     * A one-char array is XORed with 29; arrays of every other length pass through unchanged.
     */
    private static final char[] encodeChars(String clearString) {
        char[] array = clearString.toCharArray();
        if (array.length == 1) {
            array[0] ^= 29;
        }
        return array;
    }

    public static interface Handler extends Message.HandlerBase {

        void handle(DeleteServiceMessage message, ManagementConnection connection);

    }

}
