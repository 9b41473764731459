/*
 * Message that holds a single non-null name. toString puts the name between a label built at class
 * load and a closing quote and brace.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public class NameMessage implements Message2 {
    public final String name;
    private static final String label = xorDecode(toXorChars(""));
    
    public NameMessage(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public String toString() {
        return label +
                name +
                '\'' +
                '}';
    }


    /**
     * The character is changed only when the input has exactly one; otherwise the array is
     * returned untouched.
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x71;
        }
        return chars;
    }

    /**
     * Each character is XORed in place with a key picked by its index modulo 5, then the string is
     * interned.
     */
    private static String xorDecode(char[] chars) {
        for(int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 0x6E;
                case 1 -> 0x58;
                case 2 -> 0x7D;
                case 3 -> 0x29;
                default -> 0x71;
            };
        }

        return (new String(chars)).intern();
    }
}
