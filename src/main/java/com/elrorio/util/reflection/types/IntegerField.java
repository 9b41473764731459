/*
 * Integer field type holding a default, a minimum, a maximum and a step, all public and final.
 * Shorter constructors fill in the full int range and a step of 10, and toString lists the four
 * values between decoded labels before the superclass text.
 */
package com.elrorio.util.reflection.types;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.reflection.FieldType;

public class IntegerField extends FieldType {
    private static final int DEFAULT_STEP_VALUE = 10;

    public final int defaultValue, minValue, maxValue, stepValue;
private static final String[] strings = {
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
    };
    /**
     * Stores all four values unchecked; nothing here enforces minValue <= defaultValue <= maxValue
     * or a positive step.
     */
    public IntegerField(int defaultValue,
                        int minValue, int maxValue, int stepValue) {
        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.stepValue = stepValue;
    }

    /**
     * Example: new IntegerField(5) gives default 5, bounds Integer.MIN_VALUE and
     * Integer.MAX_VALUE, and step 10.
     */
    public IntegerField(int defaultValue) {
        this(defaultValue, Integer.MIN_VALUE, Integer.MAX_VALUE,
                DEFAULT_STEP_VALUE);
    }

    public IntegerField() {
        this(0);
    }

    @Override
    public String toString() {
        boolean intercept = BooleanField.toggleCount != 0;
        String toString = strings[4] + defaultValue + strings[1] +
            minValue + strings[2] +
            maxValue + strings[0] +
            stepValue + strings[3] +
            super.toString();
        if(intercept) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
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
            chars[0] = (char) (chars[0] ^ 51);
        }
        return chars;
    }

    // Decodes a string constant by XOR with a repeating five-value mask.
    private static String decodeString(char[] chars) {
        for(int i=0, l=chars.length; i<l; i++) {
            int mask = 0;
            switch(i % 5) {
                case 0: mask = 63; break;
                case 1: mask = 31; break;
                case 2: mask = 9; break;
                case 3: mask = 10; break;
                default: mask = 51;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
