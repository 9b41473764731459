package com.elrorio.util;

import java.util.Arrays;

/**
 * Array operations.
 */
public final class ArrayTools {

    private ArrayTools() {
    }

    /** Copies all of the source into the target and returns the target. */
    public static <T> T[] copy(T[] source, T[] target) {
        return copy(source, 0, target);
    }

    /** Copies the source from the offset into the target, as much as the target holds, and returns the target. */
    public static <T> T[] copy(T[] source, int offset, T[] target) {
        // Copies exactly target.length elements. The source must hold that many from the offset,
        // or arraycopy throws.
        System.arraycopy(source, offset, target, 0, target.length);
        return target;
    }

    /** The bytes from index from up to index to (exclusive), as a new array. */
    public static byte[] copy(byte[] source, int from, int to) {
        // to may exceed source.length, and the extra bytes come back as zero.
        return Arrays.copyOfRange(source, from, to);
    }

    /** Copies length bytes and returns the target. */
    public static byte[] copy(byte[] source, int sourceOffset, byte[] target, int targetOffset, int length) {
        System.arraycopy(source, sourceOffset, target, targetOffset, length);
        return target;
    }

    /** The first index of the value in the array, or -1. */
    public static int index(byte[] array, byte value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /** True when the array ends with the suffix. */
    public static boolean ends(byte[] array, byte[] suffix) {
        // An empty suffix always matches.
        if (array.length < suffix.length) {
            return false;
        }
        for (int i = 0; i < suffix.length; i++) {
            if (array[array.length - suffix.length + i] != suffix[i]) {
                return false;
            }
        }
        return true;
    }

    /** The first bytes of the array, at most max of them, as text. */
    public static String toString(byte[] array, int max) {
        // A null array gives the text "null", not an exception.
        if (array == null) {
            return "null";
        }
        String text = Arrays.toString(Arrays.copyOf(array, Math.min(max, array.length)));
        // For example, {1, 2, 3} with max 2 gives "[1, 2, ...]". When max covers the whole array,
        // the text has no ellipsis.
        return array.length > max ? text.substring(0, text.length() - 1) + ", ...]" : text;
    }
}
