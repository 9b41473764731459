/*
 * Request that carries a name and an array of IPAccessRule objects to an
 * IPAccessRulesRequestHandler. Both values are fixed at construction, accept returns true after
 * the handler call, and onNotHandled throws RequestNotHandledException. toString combines two
 * decoded static prefixes, the quoted name and Arrays.toString of the rules.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Arrays;

public class IPAccessRulesRequest implements Request<IPAccessRulesRequestHandler> {

    private final String name;
    /**
     * Holds the caller's array reference as given, so later changes to that array show through
     * getRules.
     */
    private final IPAccessRule[] rules;

    /**
     * The name is checked with Assert.notNull, not the Assert.isValidString check that
     * DropZoneRequest3 applies to its name.
     */
    public IPAccessRulesRequest(String name, IPAccessRule[] rules) {
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(rules);
        this.rules = rules;
    }

    public boolean accept(IPAccessRulesRequestHandler handler, EventContext context) throws RequestException {
        handler.handle(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public IPAccessRule[] getRules() {
        return rules;
    }

    /**
     * Entry 0 of the prefix array goes before the name, and entry 1 goes between the closing quote
     * and the rule list.
     */
    public String toString() {
        return encodedPrefixes[0] + name + '\'' + encodedPrefixes[1] + Arrays.toString(rules) + '}';
    }

    /**
     * Only a one-char input is XORed, with the same key xorDecode uses at indices 4, 9 and so on.
     */
    private static char[] xorChars(String value) {
        char[] encoded = value.toCharArray();
        if (encoded.length == 1) {
            encoded[0] ^= 34;
        }
        return encoded;
    }

    /**
     * Keys cycle by index modulo 5 over the passed array, which is changed in place. The string is
     * then interned, so it is shared with equal pooled strings.
     */
    private static String xorDecode(char[] encrypted) {
        char[] decoded = encrypted;
        int length = decoded.length;
        for (int i = 0; i < length; i++) {
            switch (i % 5) {
                case 0:
                	decoded[i] = ((char)(decoded[i] ^ 24));
                	break;
                case 1:
                	decoded[i] = ((char)(decoded[i] ^ 104));
                	break;
                case 2:
                	decoded[i] = ((char)(decoded[i] ^ 5));
                	break;
                case 3:
                	decoded[i] = ((char)(decoded[i] ^ 109));
                	break;
                default:
                	decoded[i] = ((char)(decoded[i] ^ 34));
                	break;
            }
        }
        return new String(decoded).intern();
    }

    /**
     * Both entries are decoded once at class load, and toString depends on their order.
     */
    private static final String[] encodedPrefixes = new String[] { xorDecode(xorChars("")), xorDecode(xorChars("")) };

}
