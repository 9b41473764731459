/*
 * Holds twelve string constants, all assigned by the static initializer when the class is first
 * loaded. Each one comes from passing a literal through the two private helpers, which rewrite it
 * character by character. The class cannot be instantiated.
 */
package com.elrorio.inet.mft.management.client.gui.common;

public class ResourceKeys {

    public static final String stringKeyA;
    public static final String stringKeyB;
    public static final String stringKeyC;
    public static final String stringKeyD;
    public static final String stringKeyE;
    public static final String stringKeyF;
    public static final String stringKeyG;
    public static final String stringKeyH;
    public static final String stringKeyI;
    public static final String stringKeyJ;
    public static final String stringKeyK;
    public static final String stringKeyL;

    /**
     * The constructor is private, so the class serves only as a holder of constants.
     */
    private ResourceKeys() {}

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character input is XORed here first, so after the position-based pass below that
        // character has been XORed twice.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 40);
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        // Each character is XORed with a key picked by its index modulo 5, so the key pattern
        // repeats every five characters; the result is interned so equal strings share one
        // instance.
        for (int i = 0; i < chars.length; i++) {
            int xorKey;
            switch (i % 5) {
                case 0:
                    xorKey = 31;
                    break;
                case 1:
                    xorKey = 88;
                    break;
                case 2:
                    xorKey = 101;
                    break;
                case 3:
                    xorKey = 64;
                    break;
                default:
                    xorKey = 40;
            }
            chars[i] = (char) (chars[i] ^ xorKey);
        }
        return new String(chars).intern();
    }

    static {
        stringKeyA = xorDecode(toXorChars(""));
        stringKeyB = xorDecode(toXorChars(""));
        stringKeyC = xorDecode(toXorChars(""));
        stringKeyD = xorDecode(toXorChars(""));
        stringKeyE = xorDecode(toXorChars(""));
        stringKeyF = xorDecode(toXorChars(""));
        stringKeyG = xorDecode(toXorChars(""));
        stringKeyH = xorDecode(toXorChars(""));
        stringKeyI = xorDecode(toXorChars(""));
        stringKeyJ = xorDecode(toXorChars(""));
        stringKeyK = xorDecode(toXorChars(""));
        stringKeyL = xorDecode(toXorChars(""));
    }
}
