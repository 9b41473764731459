package com.elrorio.util.io.primitive;

import com.elrorio.util.BigEndianBits;
import com.elrorio.util.EndianBits;
import com.elrorio.util.IOTools;
import com.elrorio.util.LittleEndianBits;
import com.elrorio.util.io.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * An {@code IntByteArrayCodec} reads and writes {@code byte[]} according to
 * a specific {@code EndianBits} strategy.  An {@code int} is used to store
 * the length of the array.
 *
 * @see BigEndianBits
 * @see LittleEndianBits
 */
public class IntByteArrayCodec implements DataCodec<byte[]> {

    private static final int INITIAL_READ_SIZE = 8192;

    private final EndianBits bits;

    /**
     * Writes {@code array} to {@code out} starting at {@code offset} and writing {@code length} bytes.  This method
     * precedes the "real" data with an {@code int} that specifies {@code length}.  The data may be read back by
     * calling {@link #readValue(EndianBits,InputStream)}.
     */
    public static void writeValue(byte[] array, int offset, int length, EndianBits endianBits, OutputStream out) throws IOException {
        IntCodec.writeValue(length, endianBits, out);
        out.write(array, offset, length);
    }

    /**
     * Writes {@code array} to {@code out}.  This method precedes the "real" data with an {@code int} that specifies
     * the array length.  The data may be read back by calling
     * {@link #readValue(EndianBits,InputStream)}.
     */
    public static void writeValue(byte[] array, EndianBits endianBits, OutputStream out) throws IOException {
        writeValue(array, 0, array.length, endianBits, out);
    }

    /**
     * Writes {@code array} to {@code out} starting at {@code offset} and writing {@code length} bytes.  This method
     * precedes the "real" data with an {@code int} that specifies {@code length}.  The data may be read back by
     * calling {@link #readBigEndianValue(InputStream)}.
     */
    public static void writeBigEndianValue(byte[] array, int offset, int length, OutputStream out) throws IOException {
        writeValue(array, offset, length, BigEndianBits.INSTANCE, out);
    }

    /**
     * Writes {@code array} to {@code out}.  This method precedes the "real" data with an {@code int} that specifies
     * the array length.  The data may be read back by calling
     * {@link #readBigEndianValue(InputStream)}.
     */
    public static void writeBigEndianValue(byte[] array, OutputStream out) throws IOException {
        writeBigEndianValue(array, 0, array.length, out);
    }

    /**
     * Writes {@code array} to {@code out} starting at {@code offset} and writing {@code length} bytes.  This method
     * precedes the "real" data with an {@code int} that specifies {@code length}.  The data may be read back by
     * calling {@link #readLittleEndianValue(InputStream)}.
     */
    public static void writeLittleEndianValue(byte[] array, int offset, int length, OutputStream out) throws IOException {
        writeValue(array, offset, length, LittleEndianBits.INSTANCE, out);
    }

    /**
     * Writes {@code array} to {@code out}.  This method precedes the "real" data with an {@code int} that specifies
     * the array length.  The data may be read back by calling
     * {@link #readLittleEndianValue(InputStream)}.
     */
    public static void writeLittleEndianValue(byte[] array, OutputStream out) throws IOException {
        writeLittleEndianValue(array, 0, array.length, out);
    }

    /**
     * Reads bytes from {@code in} according to rules defined in {@code endianBits}.
     */
    public static byte[] readValue(EndianBits endianBits, InputStream in) throws IOException {
        int length = IntCodec.readValue(endianBits, in);
        if (length < 0) {
            throw new IOException("Invalid array length: " + length);
        }
        byte[] data = IOTools.read(new byte[Math.min(length, INITIAL_READ_SIZE)], in);
        while (data.length < length) {
            int position = data.length;
            int chunkSize = Math.min(length - position, position);
            byte[] chunk = IOTools.read(new byte[chunkSize], in);
            data = Arrays.copyOf(data, position + chunkSize);
            System.arraycopy(chunk, 0, data, position, chunkSize);
        }
        return data;
    }

    /**
     * Reads bytes from {@code in}.
     */
    public static byte[] readBigEndianValue(InputStream in) throws IOException {
        return readValue(BigEndianBits.INSTANCE, in);
    }

    /**
     * Reads bytes from {@code in}.
     */
    public static byte[] readLittleEndianValue(InputStream in) throws IOException {
        return readValue(LittleEndianBits.INSTANCE, in);
    }

    public IntByteArrayCodec(EndianBits endianBits) {
        this.bits = endianBits;
    }

    public void write(byte[] value, OutputStream out) throws IOException {
        writeValue(value, bits, out);
    }

    public byte[] read(InputStream in) throws IOException {
        return readValue(bits, in);
    }
}
