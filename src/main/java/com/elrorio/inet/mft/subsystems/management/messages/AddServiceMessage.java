/*
 * Asks for a service, described by a ServiceDescriptor, to be added under a named domain, and
 * carries that request across a management connection. accept passes the message and the
 * connection to Handler.handle for typed dispatch. domainName must not be null, either in the
 * constructor or in setDomainName, and setDescriptor also rejects null. The no-argument
 * constructor leaves both fields null until the setters fill them.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class AddServiceMessage implements Message<AddServiceMessage.Handler> {

    /**
     * Two labels for toString, each derived once at class load by decodeChars and decodeString;
     * toString uses index 1 before the domain and index 0 before the descriptor.
     */
    private static final String[] labels = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };
    private String domainName;
    private ServiceDescriptor descriptor;

    public AddServiceMessage(String domainName, ServiceDescriptor descriptor) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        this.descriptor = descriptor;
    }

    public AddServiceMessage() {
    }

    public void accept(AddServiceMessage.Handler handler, ManagementConnection connection) {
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
        StringBuilder builder = new StringBuilder();
        // Output order is labels[1], the domain name closed with an apostrophe, labels[0], the
        // descriptor, and a closing brace; any field that is unset prints "null".
        builder.append(labels[1]);
        builder.append(domainName);
        builder.append('\'');
        builder.append(labels[0]);
        builder.append(descriptor);
        builder.append('}');

        return builder.toString();
    }

    // Single-character strings get an extra XOR before decodeString
    private static char[] decodeChars(String string) {
        char[] data = string.toCharArray();

        // An empty literal is left as an empty array.
        if (1 == data.length) {
            data[0] ^= 60;
        }

        return data;
    }

    // XORs each character with a five-value rotating key
    private static String decodeString(char data[]) {
        int i = 0;
        // The key slot is chosen by i % 5, so index 2 and index 7 both use case 2; case 4 and
        // default share one key. The array is modified in place and the result is interned.
        for (int k = (data).length; k > i; i++) {
            char j;

            switch (i % 5) {
                case 0:
                    j = 78;
                    break;

                case 1:
                    j = 37;
                    break;

                case 2:
                    j = 37;
                    break;

                case 3:
                    j = 82;
                    break;

                case 4:
                    // fall through
                default:
                    j = 60;
                    break;
            }

            data[i] ^= j;
        }

        return (new String(data)).intern();
    }


    /**
     * Typed callback for consumers of add-service requests, called from accept.
     */
    public interface Handler extends Message.HandlerBase {

        void handle(AddServiceMessage message, ManagementConnection connection);

    }
}
