/*
 * Holds one positive int limit, 1000 by default, and renders it as text. Both constructors go
 * through setValue, so every stored value passes the same Assert.greater check. The message for
 * that check comes from the static messages table, which class initialization fills before any
 * instance can be built.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxSessionUploadsServiceDescriptor implements ServiceDescriptor {

    public static final int DEFAULT_VALUE = 1000;

    private int value;


    public MaxSessionUploadsServiceDescriptor(int value) {
        setValue(value);
    }

    public MaxSessionUploadsServiceDescriptor() {
        this(DEFAULT_VALUE);
    }


    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        // The int is widened to long to compare against 0L, and messages[1] is passed as the
        // assertion text; the field is assigned only after the check returns.
        Assert.greater(value, 0L, messages[1]);
        this.value = value;
    }

    @Override
    public String toString() {
        // Joins the messages[0] prefix, the number and a closing brace.
        return messages[0] + value + '}';
    }

    private static final String[] messages = {
        /* 0 */ decodeString(decodeChars("")),
        /* 1 */ decodeString(decodeChars(""))
    };

    /**
     * Converts the literal to a fresh char array that decodeString then changes in place.
     */
    private static char[] decodeChars(String data) {
        char[] value = data.toCharArray();
        // Only a one-character array gets this extra XOR step; longer arrays pass through
        // unchanged.
        if (value.length == 1) {
            value[0] = (char)(value[0] ^ 111);
        }
        return value;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key.
    private static String decodeString(char[] value) {
        for (int i = 0; i < value.length; i++) {
            int key;
            // The key cycles with the index, so position 6 uses the case 1 key.
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 111;
                    break;
            }
            value[i] = (char)(value[i] ^ key);
        }
        // Interning returns the pooled instance, so equal results share one String.
        return new String(value).intern();
    }

}
