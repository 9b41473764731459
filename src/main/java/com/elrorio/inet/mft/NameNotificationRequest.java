/*
 * Sends a non-null name to a NameNotificationRequestHandler as a one-way notification. There is no
 * result field, accept always returns false, and onNotHandled is empty, so a missing handler
 * raises nothing here. toString prints a decoded prefix, the name, a closing quote and a brace.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class NameNotificationRequest implements Request<NameNotificationRequestHandler> {

    private final String name;

    public NameNotificationRequest(String aName) {
        Assert.notNull(aName);
        name = aName;
    }

    /**
     * False is returned regardless of what the handler did.
     */
    public boolean accept(NameNotificationRequestHandler nameNotificationRequestHandler, EventContext eventContext) throws Request.RequestException {
        nameNotificationRequestHandler.handle(this, eventContext);
        return false;
    }

    /**
     * Empty, so an unhandled notification is dropped silently.
     */
    public void onNotHandled() throws Request.RequestException {
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return prefix + name + '\'' + '}';
    }

    // repeating XOR key used by decode
    private static final char[] cipher = { 'q', '&', 'D', '9', 'j' };

    /**
     * Built once at class load through decodeChars and then decode.
     */
    private static final String prefix = decode(decodeChars(""));

    /**
     * Only a one-character input is pre-XORed with the key's last element.
     */
    private static char[] decodeChars(String text) {
        char[] charArray = text.toCharArray();
        if ( charArray.length == 1 ) {
            charArray[0] ^= 'j';
        }
        return charArray;
    }

    /**
     * XORs each char with cipher at index modulo 5 and interns the result.
     */
    private static String decode(char[] text) {
        for (int i = 0; i < text.length; i++) {
            text[i] ^= cipher[i % cipher.length];
        }
        return new String( text ).intern();
    }

}
