/*
 * Directory field type with a non-null string default, empty when none is given; toString puts the
 * default between two decoded constants with an apostrophe after it, then appends the superclass
 * text.
 */
package com.elrorio.util.reflection.types;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.FieldType;

public class DirectoryField extends FieldType {
    public final String defaultValue;
	public static boolean toggleCount;
private static final String[] strings = {
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
    };
    public DirectoryField(String defaultValue) {
        // Assert.notNull sees the default before it is stored, so the final field is checked once,
        // at construction.
        Assert.notNull(defaultValue);
        this.defaultValue = defaultValue;
    }
    public DirectoryField() {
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
            chars[0] = (char) (chars[0] ^ 49);
        }
        return chars;
    }

    // Decodes a string constant by XOR with a repeating five-value mask.
    private static String decodeString(char[] chars) {
        for(int i=0, l=chars.length; i<l; i++) {
            int mask = 0;
            switch(i % 5) {
                case 0: mask = 113; break;
                case 1: mask = 34; break;
                case 2: mask = 28; break;
                case 3: mask = 21; break;
                default: mask = 49;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
