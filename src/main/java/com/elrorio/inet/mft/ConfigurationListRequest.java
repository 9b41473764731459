/*
 * Request that gathers Configuration objects from its handler. accept hands the request over, the
 * handler calls addConfiguration once per item, and callers read the items back as an array.
 * onNotHandled does nothing, so an unhandled request is silent.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.List;

public class ConfigurationListRequest implements Request<ConfigurationListRequestHandler> {

    /**
     * A linked list keeps items in the order they were added and also keeps duplicates.
     */
    private final List<Configuration> configurations = CollectionTools.newLinkedList();

    /**
     * Returns false after the handler call, whatever the handler added.
     */
    public boolean accept(ConfigurationListRequestHandler handler, EventContext context) {
        handler.handle(this, context);
        return false;
    }

    public void onNotHandled() throws RequestException {
        // ignore
    }

    /**
     * Builds a new array on each call, so changing the returned array leaves the stored list as it
     * was.
     */
    public Configuration[] getConfigurations() {
        return configurations.toArray(new Configuration[configurations.size()]);
    }

    public void addConfiguration(Configuration configuration) {
        Assert.notNull(configuration);
        configurations.add(configuration);
    }

    public String toString() {
        return encodedPrefix + configurations + '}';
    }

    /**
     * Only a one-char string has its char XORed; other lengths come back as their plain char
     * array.
     */
    private static char[] xorChars(String value) {
        char[] encoded = value.toCharArray();
        if (encoded.length == 1) {
            encoded[0] ^= 33;
        }
        return encoded;
    }

    /**
     * XORs the passed array in place with a key chosen by index modulo 5, so index 7 takes the
     * case-2 key, and then interns the result.
     */
    private static String xorDecode(char[] encrypted) {
        char[] decoded = encrypted;
        int length = decoded.length;
        for (int i = 0; i < length; i++) {
            switch (i % 5) {
                case 0:
                	decoded[i] = ((char)(decoded[i] ^ 60));
                	break;
                case 1:
                	decoded[i] = ((char)(decoded[i] ^ 116));
                	break;
                case 2:
                	decoded[i] = ((char)(decoded[i] ^ 20));
                	break;
                case 3:
                	decoded[i] = ((char)(decoded[i] ^ 26));
                	break;
                default:
                	decoded[i] = ((char)(decoded[i] ^ 33));
                	break;
            }
        }
        return new String(decoded).intern();
    }

    /**
     * Computed once when the class loads and reused by every toString call.
     */
    private static final String encodedPrefix = xorDecode(xorChars(""));

}
