/*
 * Holds an inclusive interval between two Comparable bounds of the same class, and the constructor
 * ensures the lower bound never compares above the upper. Membership and overlap tests are built
 * only from compareTo calls on the bounds. Equality, hashing and ordering look at the lower bound
 * first and the upper bound second. The texts used for display and for the constructor's
 * assertions come from a static table that xorDecode builds when the class loads.
 */
package com.elrorio.util;

public class Range implements Comparable {
    protected Comparable lowerBound;
    protected Comparable upperBound;
    /**
     * Built once at class load. Index 0 joins the bounds in toString, and indexes 1 and 2 are the
     * constructor's assertion texts.
     */
    private static final String[] messages = new String[]{
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),};

    public Range(Comparable lowerBound, Comparable upperBound) {
        Assert.notNull(lowerBound);
        Assert.notNull(upperBound);
        // The class match is checked before the order test, so the compareTo call below only ever
        // compares bounds of one class.
        Assert.isTrue(lowerBound.getClass() == upperBound.getClass(), (String) messages[(2)]);
        Assert.isTrue(lowerBound.compareTo(upperBound) <= 0, (String) messages[(1)]);
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    public Comparable getLowerBound() {
        return lowerBound;
    }

    public Comparable getUpperBound() {
        return upperBound;
    }

    public boolean includes(Comparable value) {
        // Both ends are inclusive: for bounds 1 and 5, includes(1) and includes(5) are true and
        // includes(6) is false.
        return (lowerBound.compareTo(value) <= 0) && (upperBound.compareTo(value) >= 0);
    }

    public boolean includes(Range range) {
        Assert.notNull(range);
        // A range is contained when both of its ends lie inside this one. With this range as 1..5,
        // the range 2..4 is included but 4..7 is not.
        return includes(range.lowerBound) && includes(range.upperBound);
    }

    public boolean overlaps(Range range) {
        Assert.notNull(range);
        // The first two tests catch a shared end, or this range sticking out of the other on one
        // side. The third catches the other range lying wholly inside this one, as with this 1..10
        // and the other 3..4, where neither of this range's ends lies inside 3..4.
        return range.includes(lowerBound) || range.includes(upperBound) || includes(range);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Range range = (Range) o;

        if (!lowerBound.equals(range.lowerBound)) {
            return false;
        }

        if (!upperBound.equals(range.upperBound)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = lowerBound.hashCode();
        // Multiplying by 29 makes swapped bounds usually hash differently.
        result = (29) * result + upperBound.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return lowerBound.toString() + messages[(0)] + upperBound.toString();
    }

    /**
     * Orders by lower bound and uses the upper bound only when the lower bounds are equal, so 1..3
     * sorts before 2..2 and 1..2 before 1..3. A non-Range argument throws ClassCastException at
     * the cast.
     */
    public int compareTo(Object o) {
        Range range = (Range) o;
        if (!lowerBound.equals(range.lowerBound)) {
            return lowerBound.compareTo(range.lowerBound);
        }

        return upperBound.compareTo(range.upperBound);
    }

    /**
     * A one-char input is first XORed with 0x38, and xorDecode then XORs index 0 with 20 as well.
     * Longer inputs pass through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x38);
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
                    temp[i] = ((char) (chars[i] ^ 20));
                    break;
                case 1:
                    temp[i] = ((char) (chars[i] ^ 96));
                    break;
                case 2:
                    temp[i] = ((char) (chars[i] ^ 47));
                    break;
                case 3:
                    temp[i] = ((char) (chars[i] ^ 86));
                    break;
                default:
                    temp[i] = ((char) (chars[i] ^ 56));
                    break;
            }
        return new String(temp).intern();
    }
}
