package com.elrorio.inet.ssh.types;

import com.elrorio.inet.ssh.util.ReadUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class is a representation of an SSH uint32: four bytes, most significant first (RFC 4251, section 5).
 */
public final class SshUint32 {

    /**
     * The byte length of a uint32.
     */
    public static final int LENGTH = 4;

    private final long value;

    /**
     * Reads a uint32 from the specified input stream.
     *
     * @return the unsigned value, 0 to 2^32-1.
     */
    public static long readValue(InputStream inputStream) throws IOException {
        byte[] b = ReadUtil.read(LENGTH, inputStream);
        // The cast to long before the first shift keeps a top byte of 0x80 or more from going
        // negative: FF FF FF FF gives 4294967295, not -1. The other terms stay below 2^24, so int
        // arithmetic is enough for them.
        return ((long) (b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
    }

    public static long readLongFrom(InputStream inputStream) throws IOException {
        return readValue(inputStream);
    }

    /**
     * Reads a uint32 as a Java <code>int</code> (values above 2^31-1 come out negative).
     */
    public static int readIntFrom(InputStream inputStream) throws IOException {
        // For example 0x80000000 comes back as -2147483648.
        return (int) readValue(inputStream);
    }

    public static void writeValue(long value, OutputStream outputStream) throws IOException {
        byte[] b = new byte[LENGTH];
        store(value, b, 0);
        outputStream.write(b);
    }

    public static void writeLongTo(long value, OutputStream outputStream) throws IOException {
        writeValue(value, outputStream);
    }

    public static void writeIntTo(int value, OutputStream outputStream) throws IOException {
        // The mask turns a negative int back into its unsigned value, so -1 is written as FF FF FF
        // FF.
        writeValue(value & 0xffffffffL, outputStream);
    }

    /**
     * Stores the low 32 bits of <code>value</code> in <code>buffer</code> at <code>offset</code>, most significant first.
     */
    public static void store(long value, byte[] buffer, int offset) {
        // Only the low 32 bits are stored; higher bits are dropped. The buffer needs 4 bytes from
        // offset.
        buffer[offset] = (byte) (value >>> 24);
        buffer[offset + 1] = (byte) (value >>> 16);
        buffer[offset + 2] = (byte) (value >>> 8);
        buffer[offset + 3] = (byte) value;
    }

    public SshUint32(long value) {
        // Masking keeps the value in 0 to 2^32-1, so inputs differing only above bit 31 are equal
        // and hash alike.
        this.value = value & 0xffffffffL;
    }

    public long longValue() {
        return value;
    }

    public int intValue() {
        return (int) value;
    }

    public void writeTo(OutputStream outputStream) throws IOException {
        writeValue(value, outputStream);
    }

    public boolean equals(Object other) {
        return other instanceof SshUint32 && ((SshUint32) other).value == value;
    }

    public int hashCode() {
        return (int) value;
    }

    public String toString() {
        return String.valueOf(value);
    }
}
