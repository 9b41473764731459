/*
 * A mutable generic holder of three values that can be reached through public fields as well as
 * through getters and setters. Two factory methods build one from three values or repeat one value
 * in all three slots. toString places labels from a static table, built at class load, before each
 * value and ends with a closing brace.
 */
package com.elrorio.util;

public final class Three<F, S, T> {
    public F first;
    public S second;
    public T third;
    private static final String[] parts;

    public static <F, S, T> Three<F, S, T> three(F first, S second, T third) {
        return new Three<F, S, T>(first, second, third);
    }

    /**
     * Puts the same reference into all three slots, so a change to that object shows through every
     * slot.
     */
    public static <F> Three<F, F, F> three(F first) {
        return (three(first, first, first));
    }

    static {
        // Built when the class loads. toString uses index 2 before first, index 0 before second
        // and index 1 before third.
        parts = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
    }

    public Three(F first, S second, T third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public Three() {
        // All three slots start as null.
        this(null, null, null);
    }

    public F getFirst() {
        return first;
    }

    public void setFirst(F first) {
        this.first = first;
    }

    public S getSecond() {
        return second;
    }

    public void setSecond(S second) {
        this.second = second;
    }

    public T getThird() {
        return third;
    }

    public void setThird(T third) {
        this.third = third;
    }

    @Override
    public String toString() {
        return parts[(2)] + first + parts[(0)] + second + parts[(1)] + third + '}';
    }

    /**
     * A one-char input is first XORed with 0x74, and xorDecode then XORs index 0 with 31 as well.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x74);
        }
        return chars;
    }

    /**
     * XORs each char with a key chosen by its index modulo 5, writing back into the given array,
     * and returns the interned string.
     */
    private static String xorDecode(final char[] chars) {
        final char[] temp = chars;
        for (int i = 0, len = chars.length; i < len; ++i)
            switch (i % 5) {
                case 0:
                    temp[i] = ((char) (chars[i] ^ 31));
                    break;
                case 1:
                    temp[i] = ((char) (chars[i] ^ 74));
                    break;
                case 2:
                    temp[i] = ((char) (chars[i] ^ 92));
                    break;
                case 3:
                    temp[i] = ((char) (chars[i] ^ 27));
                    break;
                default:
                    temp[i] = ((char) (chars[i] ^ 116));
                    break;
            }
        return new String(temp).intern();
    }
}
