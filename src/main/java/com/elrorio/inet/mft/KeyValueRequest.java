/*
 * Carries a name and value pair to a SessionRequestHandler2, which receives it via accept; both
 * are fixed at construction, and toString wraps them with two labels built once at class load.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class KeyValueRequest implements Request<SessionRequestHandler2> {

    private final String name;
    private final String value;

    public KeyValueRequest(String name, String value) {
        Assert.notNull(name);
        this.name = name;
        // The value goes through Assert.isValidString, a different check from the notNull applied
        // to the name.
        Assert.isValidString(value);
        this.value = value;
    }

    public boolean accept(SessionRequestHandler2 handler, EventContext context) throws RequestException {
        handler.handle(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    private static final String[] labels = new String[]{decode(toChars("")), decode(toChars(""))};

    public String toString() {
        // Output order is labels[0], the quoted name, labels[1], the quoted value and a closing
        // brace.
        return labels[0] + name + '\'' + labels[1] + value + '\'' + '}';
    }

    /* Decodes the hidden string constants. */
    private static char[] toChars(String source) {
        char[] toChar = source.toCharArray();
        // Only a one-character array gets this XOR with 106, the same mask as decode's default
        // case; that character is then XORed again with 87 at index 0 in decode.
        if (toChar.length == 1) {
            toChar[0] ^= 106;
        }
        return toChar;

    }

    /**
     * Rewrites the array in place and returns an interned String; the mask repeats every five
     * characters, so index 8 uses 8 % 5 = 3 and mask 42.
     */
    private static String decode(char[] encoded) {
        char[] decoded = encoded;

        for (int i = 0, len = encoded.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    decoded[i] ^= 87;
                    break;
                case 1:
                    decoded[i] ^= 2;
                    break;
                case 2:
                    decoded[i] ^= 40;
                    break;
                case 3:
                    decoded[i] ^= 42;
                    break;
                default:
                    decoded[i] ^= 106;
            }
        }
        return new String(decoded).intern();
    }
}
