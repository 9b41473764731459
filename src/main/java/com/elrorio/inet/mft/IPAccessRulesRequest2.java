/*
 * A request for the IP access rules under a given name: an IPAccessRulesRequestHandler receives it
 * through accept and fills in the rules with setRules, after which the caller reads them with
 * getRules. toString joins two labels built once at class load with the name and the rule list.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Arrays;

public class IPAccessRulesRequest2 implements Request<IPAccessRulesRequestHandler> {

    private final String name;
    /**
     * Stays null until a handler calls setRules, so getRules before then returns null.
     */
    private IPAccessRule[] rules;

    public IPAccessRulesRequest2(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public boolean accept(IPAccessRulesRequestHandler handler, EventContext context) throws RequestException {
        handler.handle(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public IPAccessRule[] getRules() {
        return rules;
    }

    public void setRules(IPAccessRule[] rules) {
        Assert.notNull(rules);
        this.rules = rules;
    }

    /**
     * Each label is produced by toChars and then decode, in that order, during class
     * initialisation.
     */
    private static final String[] labels = new String[]{decode(toChars("")), decode(toChars(""))};

    public String toString() {
        // Arrays.toString renders the array as bracketed, comma-separated elements, or "null" when
        // no rules were set.
        return labels[0] + name + '\'' + labels[1] + Arrays.toString(rules) + '}';
    }

    /* Decodes the hidden string constants. */
    private static char[] toChars(String source) {
        // toCharArray gives a fresh array, so the in-place changes below never touch the source
        // string.
        char[] toChar = source.toCharArray();
        if (toChar.length == 1) {
            toChar[0] ^= 9;
        }
        return toChar;

    }

    /**
     * Works in place on the given array, choosing the XOR mask by position modulo 5; for example
     * index 7 gives 7 % 5 = 2 and is XORed with 89, while index 4 falls to the default mask 9.
     */
    private static String decode(char[] encoded) {
        char[] decoded = encoded;

        for (int i = 0, len = encoded.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    decoded[i] ^= 89;
                    break;
                case 1:
                    decoded[i] ^= 25;
                    break;
                case 2:
                    decoded[i] ^= 89;
                    break;
                case 3:
                    decoded[i] ^= 101;
                    break;
                default:
                    decoded[i] ^= 9;
            }
        }
        return new String(decoded).intern();
    }
}
