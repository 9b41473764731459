/*
 * A Message2 that holds a non-null string value. toString wraps the value between a fixed prefix
 * and a closing quote and brace.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public class StringMessage implements Message2 {
    public final String value;
    private static final String prefix = decode(prepare(""));

    public StringMessage(String value) {
        // A null value is rejected by Assert.notNull before the field is set.
        Assert.notNull(value);
        this.value = value;
    }

    @Override
    public String toString() {
        return prefix + value + '\'' + '}';
    }

    private static char[] prepare(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is XORed with 118 here.
            chars[0] = (char) (chars[0] ^ 118);
        }
        return chars;
    }

    // Reverses the XOR encoding of a string constant.
    private static String decode(char[] chars) {
        int length = chars.length;
        int index = 0;
        while (length > index) {
            char c = chars[index];
            int position = index % 5;
            // The keys repeat with period five. For example, index 3 takes key 2 and index 9 is at
            // position 4, which takes key 118.
            int key = position == 0 ? 47 : (position == 1 ? 51 : (position == 2 ? 106 : (position == 3 ? 2 : 118)));
            chars[index] = (char) (c ^ key);
            ++index;
        }
        return new String(chars).intern();
    }
}
