/*
 * Immutable query holding a file name to match. It uses double dispatch: accept passes the query
 * to a NameQueryHandler, which builds the Lucene query, so the translation to Lucene lives in the
 * handler. The name must be non-null.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.Query;
import com.elrorio.util.Assert;

public class NameQuery implements Query<NameQueryHandler> {
    private final String name;
    private static final String strings;

    public NameQuery(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    /**
     * Returns the handler's Lucene query; exceptions thrown by the handler propagate unchanged.
     */
    public org.apache.lucene.search.Query accept(NameQueryHandler handler) throws Exception {
        return handler.handle(this);
    }

    public String getName() {
        return this.name;
    }

    /**
     * Prefix constant, then the name, a closing quote and a brace.
     */
    public String toString() {
        return strings + this.name + '\'' + '}';
    }

    // Helpers that XOR-decode the string constants.
    private static char[] decodeChars(String chars) {
        // A one-character input is XORed with a single key here before the per-position pass;
        // other lengths pass through unchanged.
        char[] ret = chars.toCharArray();

        if (ret.length == 1) {
            ret[0] = ((char) (ret[0] ^ 2));
        }

        return ret;
    }

    /**
     * XORs each character in place with a key picked by index modulo 5, cycling through five
     * values, then interns the string.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 2;
            }

            chars[i] = ((char) (c ^ key));
        }

        return (new String(chars)).intern();
    }

    static {
        // Computed once at class load, so toString never sees an unset prefix.
        strings = decodeString(decodeChars(""));
    }
}
