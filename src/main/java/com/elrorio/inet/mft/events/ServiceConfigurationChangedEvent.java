/*
 * Announces that the configuration of a service in a named domain has changed, carrying the domain
 * name and the Configuration. Each is passed to Assert.notNull before assignment. The getters
 * return the stored references directly. accept passes the event and context to the Handler's
 * handle method, and toString uses labels from a static table built once at class load.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

public class ServiceConfigurationChangedEvent implements Event<ServiceConfigurationChangedEvent.Handler> {

    private final String domainName;
    private final Configuration configuration;

    public ServiceConfigurationChangedEvent(String domainName, Configuration configuration) {
        Assert.notNull(domainName);
        this.domainName = domainName;

        Assert.notNull(configuration);
        this.configuration = configuration;

    }

    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    public String getDomainName() {
        return domainName;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    @Override
    public String toString() {
        // The table is read as entry 1 then entry 0, so slot 1 leads the output, and a quote
        // character follows the domain name before the configuration's label.
        return strings[1] + domainName + '\'' +
                strings[0] + configuration +
                '}';
    }

    public interface Handler extends Event.EventHandler {
        void handle(ServiceConfigurationChangedEvent event, EventContext context);
    }

    private static final String strings[] = {toKeyChars(decodeString("")),
            toKeyChars(decodeString(""))};

    // Prepares an obfuscated string constant for decoding.
    private static char[] decodeString(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only single-character input is altered; other inputs go to toKeyChars as they are.
            chars[0] ^= 0x42;
        }
        return chars;
    }

    // Decodes the characters with a repeating five-value XOR key.
    private static String toKeyChars(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            // The key repeats with period five: index 3 uses 83, index 8 gives 8 % 5 = 3 and so
            // 83, and index 4 falls to the default of 66.
            switch (i % 5) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 66;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
