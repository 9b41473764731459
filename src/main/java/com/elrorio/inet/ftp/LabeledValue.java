/*
 * An immutable pair of a label and a value, plus four shared constants. The constants are built
 * through the private one-argument constructor, which supplies a fixed label. The public
 * constructor requires a non-null label and a value that passes Assert.isValidString. The
 * constants pass through that same check because the private constructor delegates to the public
 * one.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;

public final class LabeledValue {
    /**
     * These four instances are shared. No setter exists, so callers can't change their label or
     * value.
     */
    public static final LabeledValue PRIMARY = new LabeledValue(decode(toChars("")));
    public static final LabeledValue SECONDARY = new LabeledValue(decode(toChars("")));
    public static final LabeledValue TERTIARY = new LabeledValue(decode(toChars("")));
    public static final LabeledValue QUATERNARY = new LabeledValue(decode(toChars("")));
    /**
     * These fields aren't final, but only the constructor assigns them.
     */
    private String label;
    private String value;

    // XORs each character with a key that cycles every five positions
    private static String decode(char[] chars) {
        int length = chars.length;
        // buffer is the caller's array, so decoding rewrites it in place.
        char[] buffer = chars;
        for (int i = 0; length > i; i++) {
            char[] target = buffer;
            int index = i;
            switch (i % 5) {
                case 0:
                    target[index] = (char) (target[index] ^ '5');
                    break;
                case 1:
                    target[index] = (char) (target[index] ^ 'V');
                    break;
                case 2:
                    target[index] = (char) (target[index] ^ 'O');
                    break;
                case 3:
                    target[index] = (char) (target[index] ^ 'p');
                    break;
                default:
                    target[index] = (char) (target[index] ^ '.');
                    break;
            }
        }
        return new String(buffer).intern();
    }

    private static char[] toChars(String text) {
        char[] charArray = text.toCharArray();
        if (charArray.length == 1) {
            // For one-character input, this XOR uses the same key as decode's default branch, and
            // decode then applies its position-0 key on top.
            charArray[0] = (char) (charArray[0] ^ '.');
        }
        return charArray;
    }

    public LabeledValue(String label, String value) {
        // The two fields are checked differently: label only needs to be non-null, while value
        // must pass Assert.isValidString.
        Assert.notNull(label);
        Assert.isValidString(value);
        this.label = label;
        this.value = value;
    }

    private LabeledValue(String value) {
        // Delegating here means the predefined constants go through the same validation as public
        // construction.
        this("", value);
    }

    public String getLabel() {
        return this.label;
    }

    public String getValue() {
        return this.value;
    }
}
