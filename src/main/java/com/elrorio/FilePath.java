/*
 * Holds one path, normalized once through PathUtils when the object is built. getPath returns the
 * normalized path alone, while toString puts a fixed prefix string in front of it.
 */
package com.elrorio;

public class FilePath {

    private String path;

    private static final String prefix = decodeXor(toXorChars(""));

    public FilePath(String path) {
        // Normalizing here, not in the getters, means getPath and toString always see the same
        // stored value.
        this.path = PathUtils.normalizePath(path);
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return prefix + path;
    }

    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 6;
        }
        return chars;
    }

    private static String decodeXor(char[] chars) {
        char[] data = chars;
        for (int i = 0, len = data.length; i < len; i++) {
            data[i] ^= switch (i % 5) {
                case 0 -> 38;
                case 1 -> 104;
                case 2 -> 47;
                case 3 -> 54;
                default -> 6;
            };
        }
        return new String(data).intern();
    }
}
