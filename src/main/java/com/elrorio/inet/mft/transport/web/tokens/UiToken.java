/*
 * Models the user-interface kind as a closed set of two shared instances, APPLET and HTML, because
 * the constructor is private. valueOf maps a type string back to one of them.
 * SESSION_ATTRIBUTE_KEY is a fixed attribute name equal to the class's fully qualified name.
 */
package com.elrorio.inet.mft.transport.web.tokens;

public class UiToken implements Token {

    public static final String SESSION_ATTRIBUTE_KEY = UiToken.class.getName();

    public static final UiToken APPLET = new UiToken(xorDecode(stringToChars("")));
    public static final UiToken HTML = new UiToken(xorDecode(stringToChars("")));

    final private String type;

    /**
     * Matches exactly and case-sensitively against each constant's type. An unknown or null string
     * returns null, so callers must handle null.
     */
    public static UiToken valueOf(String ui) {
        if (APPLET.type.equals(ui)) {
            return APPLET;
        } else if (HTML.type.equals(ui)) {
            return HTML;
        } else {
            return null;
        }
    }

    private UiToken(String type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        UiToken uiToken = (UiToken) o;
        // Equality is decided by the type string. The private constructor means only APPLET and
        // HTML ever exist.
        return type.equals(uiToken.type);
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }

    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 0x47;
        }
        return chars;
    }

    private static String xorDecode(char[] encoded) {
        char[] decoded = encoded;
        for(int i = 0, len = decoded.length; i < len; i++) {
            decoded[i] = (char)(decoded[i] ^ (i % 5 != 0 ? i %5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 71 : 86 : 38 : 53 : 83));
        }

        return new String(decoded).intern();
    }
}
