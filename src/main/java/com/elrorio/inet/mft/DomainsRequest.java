/*
 * Carries a collection of Domain objects to a DomainsRequestHandler through accept, which always
 * returns true afterwards. The collection arrives through setDomains, which checks it for null.
 * toString joins a precomputed prefix, the collection and a closing brace.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Collection;

public class DomainsRequest implements Request<DomainsRequestHandler> {

    /**
     * Null until setDomains runs.
     */
    private Collection<Domain> domains;

    public boolean accept(DomainsRequestHandler handler, EventContext context) {
        handler.process(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public Collection<Domain> getDomains() {
        return domains;
    }

    public void setDomains(Collection<Domain> domains) {
        Assert.notNull(domains);
        this.domains = domains;
    }

    public String toString() {
        return lookupStrings +
                domains +
                '}';
    }

    private static final String lookupStrings = xorToString(toXorChars(
            ""));

    /**
     * Changes only a single-character input, XORing that character with 64.
     */
    private static char[] toXorChars(String obfuscated) {
        char[] result = obfuscated.toCharArray();
        if (result.length != 1)
            return result;
        int seed = result[0];
        result[0] = (char) (seed ^ 64);
        return result;
    }

    private static String xorToString(char[] xorChars) {
        int count = 0;
        for (int i = 0, length = xorChars.length; i < length; i++) {
            int mask;
            if ((i % 5) == 0) {
                mask = 66;
            } else if ((i % 5) == 1) {
                mask = 35;
            } else if ((i % 5) == 2) {
                mask = 65;
            } else if ((i % 5) == 3) {
                mask = 2;
            } else
                mask = 64;
            // count is read for the left index before it increments, so the write lands in the
            // same slot and count tracks i. The mask is picked by i modulo 5.
            xorChars[count] = (char) (xorChars[count++] ^ mask);
        }
        return new String(xorChars).intern();
    }
}
