/*
 * Holds the protocol name as a constant built once, when the class loads, from a literal passed
 * through toChars and decode; the private constructor keeps the class from being instantiated.
 */
package com.elrorio.inet;

/**
 * Protocol constants
 */
public class ProtocolConstants {

    public static final String NAME = decode(toChars(""));

    private ProtocolConstants() {}

    /**
     * First step of decoding an obfuscated string constant.
     */
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // Only a one-character literal gets this extra XOR; the same char is XOR-ed again at
            // index 0 in decode.
            chars[0] ^= 0x77;
        }
        return chars;
    }

    /**
     * Second step of decoding an obfuscated string constant.
     */
    private static String decode(char[] chars) {
        // Keys cycle by i % 5, so positions 0 and 5 share a key, and the array is changed in place
        // before interning.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
