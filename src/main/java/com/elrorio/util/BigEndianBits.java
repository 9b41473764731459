package com.elrorio.util;

/**
 * Numbers with the highest byte first (network byte order).
 */
public class BigEndianBits extends EndianBits {

    public static final BigEndianBits INSTANCE = new BigEndianBits();

    protected int index(int i, int size) {
        // With size 4, i 0 maps to 3 and i 3 maps to 0.
        return size - 1 - i;
    }
}
