/*
 * A plain holder for a lower bound, an upper bound and a step. Nothing checks these values, so the
 * lower bound may exceed the upper bound and the step may be zero or negative. The no-arg
 * constructor leaves all three at 0.
 */
package com.elrorio.inet.mft.management.common;

public class LinkExpiresRange {
    private int lowerBound;
    private int upperBound;
    private int step;

    // Masked texts used by toString()
    private static final String[] STRINGS = {unmask(toMaskedChars("")),
            unmask(toMaskedChars("")), unmask(toMaskedChars(""))};

    public LinkExpiresRange(int lowerBound, int upperBound, int step) {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.step = step;
    }

    public LinkExpiresRange() {
    }

    public int getLowerBound() {
        return lowerBound;
    }

    public void setLowerBound(int lowerBound) {
        this.lowerBound = lowerBound;
    }

    public int getUpperBound() {
        return upperBound;
    }

    public void setUpperBound(int upperBound) {
        this.upperBound = upperBound;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    /**
     * Prints the lower bound, the upper bound and the step in that order, each after its label.
     */
    @Override
    public String toString() {
        return STRINGS[0] + lowerBound +
                STRINGS[2] + upperBound +
                STRINGS[1] + step +
                '}';
    }

    /**
     * Only a one-character text is XORed, with 0x78; a text of any other length is returned
     * unchanged.
     */
    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x78;
        }
        return chars;
    }

    /**
     * XORs each character in place with the key for its index modulo 5, so index 5 reuses key 29,
     * and then interns the result.
     */
    private static String unmask(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
