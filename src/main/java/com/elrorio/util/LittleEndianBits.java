package com.elrorio.util;

/**
 * Numbers with the lowest byte first.
 */
public class LittleEndianBits extends EndianBits {

    public static final LittleEndianBits INSTANCE = new LittleEndianBits();

    /**
     * Byte i of a number goes at position i, whatever the size.
     */
    protected int index(int i, int size) {
        return i;
    }
}
