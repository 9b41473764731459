/*
 * Holds the advice and key parts of a link token. parse splits a token into these parts, and
 * render joins them back through a format string. AdHocTransferFactory builds one through the
 * package constructor and embeds its toString output, which is render, in a transfer URI.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer;

import com.elrorio.util.StringTools;

class TokenPair {

    private static final String EMPTY = "";

    public final String advice;
    public final String key;

    /**
     * The first component becomes advice and the second becomes key. A part that is missing stays
     * null, and any further components are ignored.
     */
    public static TokenPair parse(String token) {
        String[] components = StringTools.split(token, EMPTY, false);
        String key = null;
        String advice = null;
        if (components.length > 0) {
            advice = components[0];
            if (components.length > 1) {
                key = components[1];
            }
        }
        // The constructor takes key before advice, the opposite of the order they are read in.
        return new TokenPair(key, advice);
    }

    private TokenPair(String key, String advice) {
        this.key = key;
        this.advice = advice;
    }

    /**
     * The format receives advice, then EMPTY, then key.
     */
    public String render() {
        return String.format(format, advice, EMPTY, key);
    }

    @Override
    public String toString() {
        return render();
    }

    /**
     * AdHocTransferFactory calls this with the advice id as key, the link id as advice and a null
     * token.
     */
    TokenPair(String key, String advice, ConstructorToken token) {
        this(key, advice);
    }

    /**
     * Computed once when the class is initialized.
     */
    private static final String format = decodeString(toXorChars(""));

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x42;
        return chars;
    }

    private static String decodeString(char[] cs) {
        for (int i = 0, l = cs.length; i < l; i++) {
            cs[i] ^= ((i % 5) == 0 ? '\'' :
                    (i % 5) == 1 ? 'T' :
                    (i % 5) == 2 ? 0x01 :
                    (i % 5) == 3 ? 0x08 : 0x42);
        }
        return new String(cs).intern();
    }
}
