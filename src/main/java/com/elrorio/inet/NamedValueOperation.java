/*
 * Carries a pair of non-null strings, name and value, and hands itself with its connection to an
 * AsyncRequestHandler. ConnectionClient2.rename sends one with the current path as name and the
 * new path as value, and StringPairCodec writes and reads the two fields in that order.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.net.AsyncMessageConnection;

/**
 * Command with two string parameters
 */
public class NamedValueOperation implements ConnectionHandler<AsyncRequestHandler> {

    public final String name;

    public final String value;

    private static final String[] TO_STRING_PARTS = {decode(toChars("")),
            decode(toChars(""))};

    public NamedValueOperation(String name, String value) {
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(value);
        this.value = value;
    }

    /**
     * Calling back with this selects the handler's method for NamedValueOperation.
     */
    public void handle(AsyncRequestHandler visitor, AsyncMessageConnection<Message2> connection) {
        visitor.handle(this, connection);
    }

    @Override
    public String toString() {
        // Each field is followed by a quote; the second prefix part separates them and a brace
        // closes the text.
        return TO_STRING_PARTS[0] + name + '\'' + TO_STRING_PARTS[1] + value + '\'' + '}';
    }

    /**
     * First step of decoding an obfuscated string constant.
     */
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        // A one-character literal is XOR-ed here and again at index 0 in decode.
        if (chars.length == 1) {
            chars[0] ^= 0x66;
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
                    key = 122;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 102;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
