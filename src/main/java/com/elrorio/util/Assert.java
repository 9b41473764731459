package com.elrorio.util;

import java.lang.reflect.Array;

/**
 * Argument and state checks. A failed check throws {@link IllegalArgumentException}
 * ({@link IllegalStateException} for {@link #isValidState}) with the given message.
 */
public final class Assert {

    private Assert() {
    }

    public static void notNull(Object value) {
        notNull(value, "");
    }

    public static void notNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void isValidString(String value) {
        isValidString(value, "");
    }

    /** A valid string is neither null nor empty. */
    public static void isValidString(String value, String message) {
        // Only null and "" fail; a string of spaces passes.
        if ((value == null) || (value.length() == 0)) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void isTrue(boolean condition) {
        isTrue(condition, "");
    }

    public static void isTrue(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void isFalse(boolean condition, String message) {
        isTrue(!condition, message);
    }

    public static void isValidState(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * int arguments widen to long, so the comparisons never overflow.
     */
    public static void greater(long value, long bound, String message) {
        isTrue(value > bound, message);
    }

    public static void greaterOrEqual(long value, long bound, String message) {
        isTrue(value >= bound, message);
    }

    public static void less(long value, long bound, String message) {
        isTrue(value < bound, message);
    }

    public static void lessOrEqual(long value, long bound, String message) {
        isTrue(value <= bound, message);
    }

    public static void inRangeInclusive(long value, long lowerBound, long upperBound, String message) {
        isTrue((value >= lowerBound) && (value <= upperBound), message);
    }

    public static void inRangeExclusive(long value, long lowerBound, long upperBound, String message) {
        isTrue((value > lowerBound) && (value < upperBound), message);
    }

    public static void areEqual(long value1, long value2, String message) {
        isTrue(value1 == value2, message);
    }

    public static void areEqual(Object value1, Object value2, String message) {
        // Two nulls are equal; otherwise value1.equals decides, so equality follows value1's
        // class.
        isTrue((value1 == null) ? (value2 == null) : value1.equals(value2), message);
    }

    /** A TCP/UDP port: 0 (any free port) to 65535. */
    public static void isValidPort(int port) {
        // 0 is accepted as well as 1 to 65535.
        inRangeInclusive(port, 0L, 65535L, "");
    }

    /** The array is not null and holds the range [offset, offset + length). */
    public static void isValidArray(Object array, int offset, int length) {
        notNull(array);
        // Array.getLength throws IllegalArgumentException when the object is not an array.
        int size = Array.getLength(array);
        // Compares against size - length instead of adding offset + length, so huge values cannot
        // overflow int and slip past; offset 2 with length Integer.MAX_VALUE is rejected.
        if ((offset < 0) || (length < 0) || (offset > size - length)) {
            throw new IndexOutOfBoundsException("offset " + offset + ", length " + length + ", size " + size);
        }
    }
}
