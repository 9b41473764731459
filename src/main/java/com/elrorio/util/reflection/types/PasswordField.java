/*
 * Password field type with a non-null string default, empty when none is given; toString places
 * the default, followed by an apostrophe, between two decoded constants before the superclass
 * text.
 */
package com.elrorio.util.reflection.types;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.FieldType;

public class PasswordField extends FieldType {
    public final String defaultValue;
private static final String[] strings = {
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
    };
    public PasswordField(String defaultValue) {
        // The default goes through Assert.notNull before being stored, so it is checked once, at
        // construction.
        Assert.notNull(defaultValue);
        this.defaultValue = defaultValue;
    }

    public PasswordField() {
        this("");
    }

    @Override
    public String toString() {
        return strings[0] + defaultValue + '\'' + strings[1] +
            super.toString();
    }

    /**
     * Only a one-character input is altered, by XOR with the mask used at every fifth position;
     * other lengths pass through unchanged.
     */
    private static char[] toScrambledChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 75);
        }
        return chars;
    }

    // Decodes a string constant by XOR with a repeating five-value mask.
    private static String decodeString(char[] chars) {
        for(int i=0, l=chars.length; i<l; i++) {
            int mask = 0;
            switch(i % 5) {
                case 0: mask = 52; break;
                case 1: mask = 50; break;
                case 2: mask = 19; break;
                case 3: mask = 47; break;
                default: mask = 75;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
