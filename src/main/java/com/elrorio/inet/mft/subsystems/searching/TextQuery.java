/*
 * Immutable free-text query. Accept hands it to a TextQueryHandler that produces the Lucene query,
 * so the tokenizing and matching of the text happen in the handler. The text must be non-null.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.Query;
import com.elrorio.util.Assert;

public class TextQuery implements Query<TextQueryHandler> {
    private final String text;
    /**
     * Static and mutable, so a value set here applies to every TextQuery in the process, not to
     * one instance.
     */
    public static boolean caseSensitive;
    private static final String strings;

    public TextQuery(String text) {
        Assert.notNull(text);
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    /**
     * Returns the handler's Lucene query; exceptions thrown by the handler propagate unchanged.
     */
    public org.apache.lucene.search.Query accept(TextQueryHandler handler) throws Exception {
        return handler.handle(this);
    }

    public String toString() {
        return strings + this.text + '\'' + '}';
    }

    // Helpers that XOR-decode the string constants.
    private static char[] decodeChars(String chars) {
        // A one-character input is XORed once here ahead of the per-position pass; longer inputs
        // are returned unchanged.
        char[] ret = chars.toCharArray();

        if (ret.length == 1) {
            ret[0] = ((char) (ret[0] ^ 'o'));
        }

        return ret;
    }

    /**
     * Cycles five XOR keys by index modulo 5 over the array in place; for example, index 9 uses
     * the remainder-4 key. The result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 111;
            }

            chars[i] = ((char) (c ^ key));
        }

        return (new String(chars)).intern();
    }

    static {
        // Set once at class load, before toString can read it.
        strings = decodeString(decodeChars(""));
    }
}
