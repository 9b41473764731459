/*
 * Holds a name and a value, both checked non-null, and passes them to
 * NameValueRequestHandler.handle. accept returns that handler's boolean, and the interface's
 * default handle returns false. toString joins two prefixes, computed once at class load, with the
 * quoted name and value.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class NameValueRequest implements Request<NameValueRequestHandler> {

    private final String name;
    private final String value;

    public NameValueRequest(String name, String value) {
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(value);
        this.value = value;
    }

    public boolean accept(NameValueRequestHandler handler, EventContext context) throws RequestException {
        return handler.handle(this, context);
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Uses lookupStrings[1] before the name and lookupStrings[0] before the value, the reverse of
     * their array order. Each value is followed by a single quote, and the text ends with a
     * closing brace.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(lookupStrings[1]).append(name).append('\'');
        sb.append(lookupStrings[0]).append(value).append('\'');
        return sb.append('}').toString();
    }

    private static final String[] lookupStrings = {
            xorToString(toXorChars("")),
            xorToString(toXorChars(""))};

    /**
     * Only a one-character input changes: its character is XORed with 58.
     */
    private static char[] toXorChars(String obfuscated) {
        char[] result = obfuscated.toCharArray();
        if (result.length != 1)
            return result;
        int seed = result[0];
        result[0] = (char) (seed ^ 58);
        return result;
    }

    private static String xorToString(char[] xorChars) {
        int count = 0;
        for (int i = 0, length = xorChars.length; i < length; i++) {
            int mask;
            if ((i % 5) == 0) {
                mask = 107;
            } else if ((i % 5) == 1) {
                mask = 118;
            } else if ((i % 5) == 2) {
                mask = 54;
            } else if ((i % 5) == 3) {
                mask = 113;
            } else
                mask = 58;
            // The left-hand index is taken before count++ runs, so each char is overwritten in its
            // own slot. Masks cycle by i modulo 5, and the result is interned.
            xorChars[count] = (char) (xorChars[count++] ^ mask);
        }
        return new String(xorChars).intern();
    }
}
