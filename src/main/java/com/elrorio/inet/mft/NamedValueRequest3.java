/*
 * Passes a name and value to a NamedValueRequestHandler2 through accept; both are fixed at
 * construction, and toString surrounds them with two labels decoded once when the class loads.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class NamedValueRequest3 implements Request<NamedValueRequestHandler2> {

    private final String name;
    private final String value;

    public NamedValueRequest3(String name, String value) {
        Assert.notNull(name);
        this.name = name;
        // The value is checked with Assert.isValidString, the name only with Assert.notNull.
        Assert.isValidString(value);
        this.value = value;
    }

    public boolean accept(NamedValueRequestHandler2 handler, EventContext context) throws RequestException {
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
        // Uses labels[1] before the name and labels[0] before the value, the reverse of array
        // order.
        return labels[1] + name + '\'' + labels[0] + value + '\'' + '}';
    }

    /* Decodes the hidden string constants. */
    private static char[] toChars(String source) {
        char[] toChar = source.toCharArray();
        if (toChar.length == 1) {
            // Applies to one-character arrays only; that character is XORed with 38 here and again
            // with 18 at index 0 in decode.
            toChar[0] ^= 38;
        }
        return toChar;

    }

    /**
     * Mutates the passed array in place and interns the result; masks cycle every five positions,
     * so index 9 gives 9 % 5 = 4 and takes the default mask 38.
     */
    private static String decode(char[] encoded) {
        char[] decoded = encoded;

        for (int i = 0, len = encoded.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    decoded[i] ^= 18;
                    break;
                case 1:
                    decoded[i] ^= 16;
                    break;
                case 2:
                    decoded[i] ^= 86;
                    break;
                case 3:
                    decoded[i] ^= 1;
                    break;
                default:
                    decoded[i] ^= 38;
            }
        }
        return new String(decoded).intern();
    }
}
