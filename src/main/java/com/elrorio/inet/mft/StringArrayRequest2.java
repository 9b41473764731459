/*
 * Hands a fixed string array to a StringArrayRequestHandler through accept; toString prefixes the
 * array's text with a label decoded once at class load.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Arrays;

public class StringArrayRequest2 implements Request<StringArrayRequestHandler> {

    /**
     * Stored by reference, so the caller and getValues share one array and later element changes
     * show through.
     */
    private final String[] values;

    public StringArrayRequest2(String[] values) {
        Assert.notNull(values);
        this.values = values;
    }

    public boolean accept(StringArrayRequestHandler stringArrayRequestHandler, EventContext eventContext) throws RequestException {
        stringArrayRequestHandler.handle(this, eventContext);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public String[] getValues() {
        return values;
    }

    private static final String prefix = decode(toChars(""));

    public String toString() {
        // Arrays.toString yields bracketed comma-separated items, so an array of a and b becomes
        // [a, b], followed here by a closing brace.
        return prefix + Arrays.toString(values) + '}';
    }

    /* Decodes the hidden string constants. */
    private static char[] toChars(String source) {
        char[] toChar = source.toCharArray();
        if (toChar.length == 1) {
            // Only one-character arrays get this XOR with 26, before decode applies 36 at index 0.
            toChar[0] ^= 26;
        }
        return toChar;

    }

    /**
     * Changes the array in place and returns an interned String; index 5 wraps to 5 % 5 = 0 and
     * reuses mask 36.
     */
    private static String decode(char[] encoded) {
        char[] decoded = encoded;

        for (int i = 0, len = encoded.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    decoded[i] ^= 36;
                    break;
                case 1:
                    decoded[i] ^= 55;
                    break;
                case 2:
                    decoded[i] ^= 96;
                    break;
                case 3:
                    decoded[i] ^= 103;
                    break;
                default:
                    decoded[i] ^= 26;
            }
        }
        return new String(decoded).intern();
    }
}
