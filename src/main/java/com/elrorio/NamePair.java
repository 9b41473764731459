/*
 * Holds a pair of paths, each normalized through PathUtils when the pair is built;
 * FileTransferThread uses one to report a session's source and destination.
 */
package com.elrorio;

public class NamePair {

    private String key;
    private String value;

    private static final String[] strings = {decodeXor(toXorChars("")), decodeXor(toXorChars(""))};

    public NamePair(String key, String value) {
        this.key = PathUtils.normalizePath(key);
        this.value = PathUtils.normalizePath(value);
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // strings[1] comes before the key and strings[0] sits between key and value, so the
        // indices appear in reverse order.
        return strings[1] + key + strings[0] + value;
    }

    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 91;
        }
        return chars;
    }

    private static String decodeXor(char[] chars) {
        char[] data = chars;
        for (int i = 0, len = data.length; i < len; i++) {
            // Each character is XORed in place with a key taken from its index modulo 5.
            data[i] ^= switch (i % 5) {
                case 0 -> 29;
                case 1 -> 28;
                case 2 -> 52;
                case 3 -> 72;
                default -> 91;
            };
        }
        return new String(data).intern();
    }
}
