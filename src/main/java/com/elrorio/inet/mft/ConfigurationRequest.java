/*
 * Bundles a non-null event context and configuration for a ConfigurationRequestHandler. Unlike
 * most sibling requests, accept always returns false and onNotHandled does nothing, so a request
 * that no handler takes raises no error here. toString joins two label strings, built once at
 * class load, with the two fields.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class ConfigurationRequest implements Request<ConfigurationRequestHandler> {

    /**
     * Context given at construction, kept apart from the context that accept later receives as an
     * argument.
     */
    private final EventContext context;
    private final Configuration configuration;
    // String constants are stored XOR-masked and unmasked on class load.
    private static final String[] STRINGS = {decode(prepare("")),
            decode(prepare(""))};

    /**
     * Each argument is checked for null before it is assigned.
     */
    public ConfigurationRequest(EventContext context, Configuration configuration) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    /**
     * Calls the handler, then returns false whatever the handler did.
     */
    public boolean accept(ConfigurationRequestHandler handler, EventContext context) throws RequestException {
        handler.handle(this, context);
        return false;
    }

    /**
     * Left empty, so passing unhandled is silent for this request.
     */
    public void onNotHandled() throws RequestException {
    }

    public EventContext getContext() {
        return context;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Output order is first label, context, second label, configuration, then a closing brace.
     */
    public String toString() {
        return STRINGS[0] + context +
                STRINGS[1] + configuration +
                '}';
    }

    /**
     * Returns the input's characters; only a one-character input has that character XORed with
     * 0x64, while empty or longer input passes through unchanged.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x64;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key picked by its index modulo 5, so indexes 0 and 5
     * share a key, and interns the resulting string.
     */
    private static String decode(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;
        // The self-assignment of length changes nothing, so the loop runs once per character.
        for (int i = 0; (length = length) > i; i++) {
            char[] target = buffer;
            int index = i;
            char c = target[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 100;
                    break;
            }
            target[index] = (char) (c ^ key);
        }
        return new String(buffer).intern();
    }
}
