/*
 * Carries one int and hands itself, with the connection it came on, to an IntOperationVisitor;
 * IntOperationCodec reads and writes the value.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

/**
 * Operation with int parameter
 */
public class IntOperation implements ConnectionHandler<IntOperationVisitor> {

    public final int value;

    private static final String TO_STRING_PREFIX = decode(toChars(""));

    public IntOperation(int value) {
        this.value = value;
    }

    /**
     * Calling back with this selects the visitor's method for IntOperation.
     */
    public void handle(IntOperationVisitor visitor, AsyncMessageConnection<Message2> connection) {
        visitor.visit(this, connection);
    }

    @Override
    public String toString() {
        // Unlike the string operations here, the value is not wrapped in quotes.
        return TO_STRING_PREFIX + value + '}';
    }

    /**
     * First step of decoding an obfuscated string constant.
     */
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        // A one-character literal is XOR-ed here and again at index 0 in decode.
        if (chars.length == 1) {
            chars[0] ^= 0x58;
        }
        return chars;
    }

    /**
     * Second step of decoding an obfuscated string constant.
     */
    private static String decode(char[] chars) {
        // Keys cycle by i % 5, and the array is changed in place before interning.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 88;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
