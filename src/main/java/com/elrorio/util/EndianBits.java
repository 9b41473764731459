package com.elrorio.util;

/**
 * Puts numbers into byte arrays and gets them back in one byte order.
 */
public abstract class EndianBits {

    /** Byte i (0 = lowest) of a number of the given size is at this index after the offset. */
    protected abstract int index(int i, int size);

    public byte[] putShort(short value, byte[] buffer, int offset) {
        return put(value, 2, buffer, offset);
    }

    public byte[] putInt(int value, byte[] buffer, int offset) {
        return put(value, 4, buffer, offset);
    }

    public byte[] putLong(long value, byte[] buffer, int offset) {
        return put(value, 8, buffer, offset);
    }

    public short getShort(byte[] buffer, int offset) {
        // The cast keeps the low 16 bits, so bytes 0xFF 0xFF read back as -1, not 65535.
        return (short) get(2, buffer, offset);
    }

    public int getInt(byte[] buffer, int offset) {
        return (int) get(4, buffer, offset);
    }

    public long getLong(byte[] buffer, int offset) {
        return get(8, buffer, offset);
    }

    private byte[] put(long value, int size, byte[] buffer, int offset) {
        Assert.isValidArray(buffer, offset, size);
        for (int i = 0; i < size; i++) {
            // Byte i takes bits 8i to 8i+7: int 0x01020304 puts 0x04 at index(0, 4) and 0x01 at
            // index(3, 4).
            buffer[offset + index(i, size)] = (byte) (value >>> (8 * i));
        }
        return buffer;
    }

    private long get(int size, byte[] buffer, int offset) {
        Assert.isValidArray(buffer, offset, size);
        long value = 0;
        for (int i = 0; i < size; i++) {
            // & 0xffL stops sign extension; otherwise a byte 0x80 would set every higher bit.
            value |= (buffer[offset + index(i, size)] & 0xffL) << (8 * i);
        }
        return value;
    }
}
