/*
 * Memo field type with a non-null string default, empty when none is given; toString puts the
 * default, followed by an apostrophe, between two decoded constants and appends the superclass
 * text.
 */
package com.elrorio.util.reflection.types;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.FieldType;

public class MemoField extends FieldType {
    public final String defaultValue;
private static final String[] strings = {
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
    };
    public MemoField(String defaultValue) {
        // The default goes through Assert.notNull before being stored, so it is checked once, at
        // construction.
        Assert.notNull(defaultValue);
        this.defaultValue = defaultValue;
    }

    public MemoField() {
        this("");
    }
    @Override
    public String toString() {
        // The table is read in reverse index order here, strings[1] before strings[0].
        return strings[1] + defaultValue + '\'' + strings[0] +
            super.toString();
    }

    /**
     * Only a one-character input is altered, by XOR with the mask used at every fifth position;
     * other lengths pass through unchanged.
     */
    private static char[] toScrambledChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 64);
        }
        return chars;
    }

    // Decodes a string constant by XOR with a repeating five-value mask.
    private static String decodeString(char[] chars) {
        for(int i=0, l=chars.length; i<l; i++) {
            int mask = 0;
            switch(i % 5) {
                case 0: mask = 42; break;
                case 1: mask = 102; break;
                case 2: mask = 56; break;
                case 3: mask = 89; break;
                default: mask = 64;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
