/*
 * Holds a domain name and a ServiceDescriptor, and through accept passes itself, typed as this
 * class, to a StopServiceMessage.Handler along with a caller-supplied ManagementConnection. The
 * values can come from the two-argument constructor or from the no-argument constructor followed
 * by the setters. toString combines both values with two label strings that are built once by the
 * static helpers at the bottom of the class.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class StopServiceMessage implements Message<StopServiceMessage.Handler> {

    private String domainName;
    private ServiceDescriptor descriptor;

    /**
     * Creates a new {@link StopServiceMessage}.
     *
     * @param domainName domain name
     * @param descriptor descriptor
     */
    public StopServiceMessage(String domainName, ServiceDescriptor descriptor) {
        // The domain name is checked with Assert.notNull here, but the descriptor is stored
        // exactly as passed.
        Assert.notNull(domainName);
        this.domainName = domainName;
        this.descriptor = descriptor;
    }

    /**
     * Both fields stay null until their setters run.
     */
    public StopServiceMessage() {
    }

    public void accept(StopServiceMessage.Handler handler, ManagementConnection connection) {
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
        // The setter does check the descriptor, unlike the constructor.
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    @Override
    public String toString() {
        // The output order is labels[1], the domain name, a quote, labels[0], the descriptor and
        // then a brace, so the second array element is printed first.
        return labels[1] +
                domainName +
                '\'' +
                labels[0] +
                descriptor +
                '}';
    }

    public interface Handler extends Message.HandlerBase {
        void handle(StopServiceMessage message, ManagementConnection connection);
    }

    /**
     * Both entries are computed at class initialisation, in array order.
     */
    private static final String[] labels = {decodeString(toXorChars("")), decodeString(toXorChars(""))};

    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        // Only a one-character array is altered, using the same constant decodeString applies at
        // index 4.
        if (chars.length == 1) {
            chars[0] ^= 'g';
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Rewrites the array in place. Each character is XORed with the key for its index modulo
        // 5; for example, index 6 gives 6 % 5 = 1, which selects key 14.
        for (int i = 0, l = chars.length; l > i; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 103;
                    break;
            }
            chars[i] =  (char) (chars[i] ^ key);
        }
        // Interning makes equal results share a single pooled String.
        return new String(chars).intern();
    }

}
