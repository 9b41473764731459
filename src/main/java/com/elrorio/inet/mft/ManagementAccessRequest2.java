/*
 * Carries a ManagementAccessServiceConfiguration to a ManagementAccessRequestHandler2. The
 * configuration is fixed and non-null from construction, accept passes the request to the handler
 * and returns true, and onNotHandled throws. toString wraps the configuration between a decoded
 * static prefix and a closing brace.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class ManagementAccessRequest2 implements Request<ManagementAccessRequestHandler2> {

    private final ManagementAccessServiceConfiguration configuration;

    /**
     * Null is rejected here, so getConfiguration never returns null.
     */
    public ManagementAccessRequest2(ManagementAccessServiceConfiguration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    /**
     * Returns true once the handler call completes, and exceptions from the handler propagate.
     */
    public boolean accept(ManagementAccessRequestHandler2 handler, EventContext context) throws RequestException {
        handler.handle(this, context);
        return true;
    }

    public ManagementAccessServiceConfiguration getConfiguration() {
        return configuration;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    /**
     * Uses the configuration's own toString, or the text null, between the prefix and the brace.
     */
    public String toString() {
        return encodedPrefix + configuration + '}';
    }

    /**
     * Only a one-char string is XORed; other lengths are returned as their plain char array.
     */
    private static char[] xorChars(String value) {
        char[] encoded = value.toCharArray();
        if (encoded.length == 1) {
            encoded[0] ^= 106;
        }
        return encoded;
    }

    /**
     * Picks one of five keys by index modulo 5, so index 3 and index 8 share the case-3 key. It
     * changes the passed array in place and returns the interned string.
     */
    private static String xorDecode(char[] encrypted) {
        char[] decoded = encrypted;
        int length = decoded.length;
        for (int i = 0; i < length; i++) {
            switch (i % 5) {
                case 0:
                	decoded[i] = ((char)(decoded[i] ^ 104));
                	break;
                case 1:
                	decoded[i] = ((char)(decoded[i] ^ 56));
                	break;
                case 2:
                	decoded[i] = ((char)(decoded[i] ^ 41));
                	break;
                case 3:
                	decoded[i] = ((char)(decoded[i] ^ 11));
                	break;
                default:
                	decoded[i] = ((char)(decoded[i] ^ 106));
                	break;
            }
        }
        return new String(decoded).intern();
    }

    /**
     * Decoded once at class load and reused by toString.
     */
    private static final String encodedPrefix = xorDecode(xorChars(""));

}
