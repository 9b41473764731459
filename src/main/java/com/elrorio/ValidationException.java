/*
 * Checked exception whose message is a fixed prefix followed by the detail, while getDetail
 * returns the detail alone. It also carries counter, a public static int that PropertyPairs reads
 * and may increment.
 */
package com.elrorio;

public class ValidationException extends Exception {

    private String detail;
    /**
     * Class-wide mutable value shared with PropertyPairs, which reads it and may increment it in
     * main.
     */
    public static int counter;
    /**
     * Message prefix, built once at class load by the private helpers below.
     */
    private static final String ENCODED = xorDecode(toXorChars(""));

    public ValidationException(String detail) {
        // getMessage returns the prefix followed by the detail, e.g. detail "x" yields prefix +
        // "x", while getDetail returns "x" alone.
        super(ENCODED + detail); this.detail = detail;
    }

    /**
     * @return String detail
     */
    public String getDetail() {
        return detail;
    }

    /**
     * Returns the input's chars; only a one-character input is first XORed with the value the
     * decoder uses at key position 4.
     */
    private static char[] toXorChars(String s) {
        char[] data = s.toCharArray();
        if (data.length == 1) {
            data[0] = (char)(0x2b ^ data[0]);
        }
        return data;
    }

    /**
     * XORs each char in place with a key that cycles through five values by position, then interns
     * the result.
     */
    private static String xorDecode(final char[] chars) {
        char[] name = chars;
        for (int j = 0, i = 0, n = name.length; i < n;) {
            switch (i % 5) {
                case 4:
                    j = 0x2b;
                    break;
                case 3:
                    j = 0x74;
                    break;
                case 2:
                    j = 0x6f;
                    break;
                case 1:
                    j = 0x38;
                    break;
                case 0:
                    j = 0x09;
                    break;
            }
            name[i++] ^= j;
        }
        return new String(name).intern();
    }
}
