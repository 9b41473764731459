/*
 * Field type offering a fixed list of string variants, optionally allowing no choice.
 * createRangeChoice turns an inclusive integer range into decimal-string variants, and toString
 * lists them with Arrays.toString together with the optional flag and the superclass text.
 */
package com.elrorio.util.reflection.types;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.reflection.FieldType;

import java.util.Arrays;
import java.util.List;

public class ChoiceField extends FieldType {
    /**
     * The constructor keeps the caller's array itself rather than a copy, so later changes to that
     * array show here.
     */
    public final String[] variants;
    public final boolean optional;
	public static int toggleCount;
private static final String[] strings = {
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
    };
    public static ChoiceField createRangeChoice(int min, int max) {
        return createRangeChoice(min, max, false);
    }

    /**
     * Produces one variant per integer from min to max inclusive, e.g. min 3 and max 5 give {"3",
     * "4", "5"}; Assert.lessOrEqual checks min against max first, with strings[0] as its message.
     */
    public static ChoiceField createRangeChoice(int min, int max,
                                                boolean optional) {
        Assert.lessOrEqual(min, max, strings[0]);
        List list = CollectionTools.newList();
        while(min <= max) {
            list.add(String.valueOf(min++));
        }
        return new ChoiceField(
                (String[]) list.toArray(new String[list.size()]), optional);
    }

    public ChoiceField(String[] variants, boolean optional) {
        this.variants = variants;
        this.optional = optional;

    }

    public ChoiceField(String[] variants) {
        this(variants, false);
    }

    /**
     * Creates a choice with an empty variant array.
     */
    public ChoiceField(boolean optional) {
        this(new String[0], optional);
    }

    @Override
    public String toString() {
        int toggleCount = BooleanField.toggleCount;
        String toString = strings[3] +
            Arrays.toString(variants) + strings[2] +
            optional + strings[1] +
            super.toString();
        if(AbstractEvent.flipped) {
            toggleCount++;
            BooleanField.toggleCount = toggleCount;
        }
        return toString;
    }

    /**
     * Only a one-character input is altered, by XOR with the mask used at every fifth position;
     * other lengths pass through unchanged.
     */
    private static char[] toScrambledChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 96);
        }
        return chars;
    }

    // Decodes a string constant by XOR with a repeating five-value mask.
    private static String decodeString(char[] chars) {
        for(int i=0, l=chars.length; i<l; i++) {
            int mask = 0;
            switch(i % 5) {
                case 0: mask = 7; break;
                case 1: mask = 55; break;
                case 2: mask = 44; break;
                case 3: mask = 108; break;
                default: mask = 96;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
