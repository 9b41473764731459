/*
 * Wraps one DomainsAutoStart, checked non-null at construction, for a DomainsAutoStartHandler.
 * accept calls process and returns true, and onNotHandled raises RequestNotHandledException.
 * toString puts a prefix, built once at class load, before the wrapped value.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class DomainsAutoStartRequest2 implements Request<DomainsAutoStartHandler> {

    private final DomainsAutoStart domainsAutoStart;

    public DomainsAutoStartRequest2(DomainsAutoStart domainsAutoStart) {
        Assert.notNull(domainsAutoStart);
        this.domainsAutoStart = domainsAutoStart;
    }

    public boolean accept(DomainsAutoStartHandler handler, EventContext context) {
        handler.process(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public DomainsAutoStart getDomainsAutoStart() {
        return domainsAutoStart;
    }

    /**
     * String concatenation yields the prefix, the wrapped value's toString and a closing brace.
     */
    public String toString() {
        return lookupStrings +
                domainsAutoStart +
                '}';
    }

    private static final String lookupStrings = xorToString(toXorChars(
            ""));

    /**
     * A one-character input has that character XORed with 92; input of other lengths passes
     * through unchanged.
     */
    private static char[] toXorChars(String obfuscated) {
        char[] result = obfuscated.toCharArray();
        if (result.length != 1)
            return result;
        int seed = result[0];
        result[0] = (char) (seed ^ 92);
        return result;
    }

    private static String xorToString(char[] xorChars) {
        int count = 0;
        for (int i = 0, length = xorChars.length; i < length; i++) {
            int mask;
            if ((i % 5) == 0) {
                mask = 46;
            } else if ((i % 5) == 1) {
                mask = 94;
            } else if ((i % 5) == 2) {
                mask = 24;
            } else if ((i % 5) == 3) {
                mask = 85;
            } else
                mask = 92;
            // The index count is evaluated before the increment, so each char is rewritten in
            // place. The mask is one of five, chosen by the position modulo 5.
            xorChars[count] = (char) (xorChars[count++] ^ mask);
        }
        return new String(xorChars).intern();
    }
}
