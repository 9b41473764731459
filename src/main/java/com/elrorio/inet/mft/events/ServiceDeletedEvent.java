/*
 * Announces that a service was removed from a domain, carrying the domain name and the removed
 * service's descriptor. Both are passed to Assert.notNull before being stored. accept routes the
 * event with its context to the Handler. toString surrounds the two values with labels from a
 * static table that is computed at class load.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

public class ServiceDeletedEvent implements Event<ServiceDeletedEvent.Handler> {

    private final String domainName;
    private final ServiceDescriptor descriptor;

    public ServiceDeletedEvent(String domainName, ServiceDescriptor descriptor) {
        Assert.notNull(domainName);
        this.domainName = domainName;

        Assert.notNull(descriptor);
        this.descriptor = descriptor;

    }

    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    public String getDomainName() {
        return domainName;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public String toString() {
        // Reads entry 1 before entry 0, the opposite order to the added-service event, and appends
        // a quote character after the domain name.
        return strings[1] + domainName + '\'' +
                strings[0] + descriptor +
                '}';
    }

    public interface Handler extends Event.EventHandler {
        void handle(ServiceDeletedEvent event, EventContext context);
    }

    private static final String strings[] = {toKeyChars(decodeString("")),
            toKeyChars(decodeString(""))};

    // Prepares an obfuscated string constant for decoding.
    private static char[] decodeString(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only one-character input is changed; an empty string gives an empty array.
            chars[0] ^= 0x7b;
        }
        return chars;
    }

    // Decodes the characters with a repeating five-value XOR key.
    private static String toKeyChars(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            // Keys cycle every five positions, and two slots share a value: index 2 and index 4
            // both use 123, while index 0 uses 109.
            switch (i % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
