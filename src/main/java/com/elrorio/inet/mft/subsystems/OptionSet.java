/*
 * Named list of permitted string values. checkValue rejects any value outside the list with an
 * ApplicationException, and toString renders the name and the values; both take their message text
 * from the strings table built once in the static initializer.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.ApplicationException;
import com.elrorio.util.Assert;

import java.util.Arrays;
import java.util.List;

public class OptionSet {

    public final String name;
    public final List<String> values;

    public OptionSet(String name, String... values) {
        // The name must be non-null; the values may be empty, and then every checkValue call
        // fails.
        Assert.notNull(name);

        this.name = name;
        // Arrays.asList wraps the varargs array without copying, so the list is fixed-size: add
        // and remove throw UnsupportedOperationException, and the list stays backed by any array
        // the caller passed in.
        this.values = Arrays.asList(values);
    }

    public void checkValue(String value) throws com.elrorio.ApplicationException {
        // contains matches with equals, so the comparison is case-sensitive, and null passes only
        // if null is among the values.
        if (!values.contains(value)) {
            throw new ApplicationException(strings[0]);
        }
    }

    public String toString() {
	return strings[1] + name + '\'' + strings[2] + values + '}';
    }

    static {
        String[] str = new String[3];
        str[0] = decode(toXorChars(""));
        str[1] = decode(toXorChars(""));
        str[2] = decode(toXorChars(""));
        strings = str;
    }

    /**
     * Turns a literal into a mutable char array. A single character is XORed with the last key
     * here, before decode applies its position-0 key to it.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // one-character strings get an extra XOR with the last key
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x29);
        }
        return chars;
    }

    /**
     * Works in place: each char is XORed with one of five keys chosen by its index modulo 5. The
     * result is interned so that equal texts share one String instance.
     */
    private static String decode(char chars[]) {
        for (int i = 0, l = chars.length; i < l; i++)
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 0x61);
                    break;

                case 1:
                    chars[i] = (char) (chars[i] ^ 0x56);
                    break;

                case 2:
                    chars[i] = (char) (chars[i] ^ 0xb);
                    break;

                case 3:
                    chars[i] = (char) (chars[i] ^ 0x52);
                    break;

                default:
                    chars[i] = (char) (chars[i] ^ 0x29);
                    break;
            }

        return (new String(chars)).intern();
    }

    private static final String strings[];
}
