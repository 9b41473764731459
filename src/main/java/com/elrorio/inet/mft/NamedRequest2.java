/*
 * Carries a single non-null name to a NamedRequestHandler. accept hands the request over and
 * returns false, and onNotHandled does nothing, so an unhandled request produces no error.
 * toString quotes the name after a decoded static prefix.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class NamedRequest2 implements Request<NamedRequestHandler> {

    private final String name;

    /**
     * Only null is rejected here; the name is not checked with Assert.isValidString.
     */
    public NamedRequest2(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    /**
     * Returns false after the handler call, and the handler's method declares no checked
     * exception.
     */
    public boolean accept(NamedRequestHandler handler, EventContext context) {
        handler.handle(this, context);
        return false;
    }

    public void onNotHandled() throws RequestException {
        // ignore
    }

    public String getName() {
        return name;
    }

    /**
     * The name goes between the prefix and a closing quote and brace.
     */
    public String toString() {
        return encodedPrefix + name + '\'' + '}';
    }
    
    /**
     * Only a one-char string is XORed; other lengths pass through unchanged.
     */
    private static char[] xorChars(String value) {
        char[] encoded = value.toCharArray();
        if (encoded.length == 1) {
            encoded[0] ^= 43;
        }
        return encoded;
    }

    /**
     * Keys rotate by index modulo 5, so index 2 and index 7 use the case-2 key. The work happens
     * in the passed array and the result is interned.
     */
    private static String xorDecode(char[] encrypted) {
        char[] decoded = encrypted;
        int length = decoded.length;
        for (int i = 0; i < length; i++) {
            switch (i % 5) {
                case 0:
                	decoded[i] = ((char)(decoded[i] ^ 94));
                	break;
                case 1:
                	decoded[i] = ((char)(decoded[i] ^ 47));
                	break;
                case 2:
                	decoded[i] = ((char)(decoded[i] ^ 14));
                	break;
                case 3:
                	decoded[i] = ((char)(decoded[i] ^ 60));
                	break;
                default:
                	decoded[i] = ((char)(decoded[i] ^ 43));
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
