package com.elrorio.util.io.primitive;

import com.elrorio.util.BigEndianBits;
import com.elrorio.util.EndianBits;
import com.elrorio.util.IOTools;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes an int in four bytes.
 */
public final class IntCodec {

    private IntCodec() {
    }

    public static void writeValue(int value, EndianBits endianBits, OutputStream out) throws IOException {
        out.write(endianBits.putInt(value, new byte[4], 0));
    }

    /**
     * Reads exactly four bytes into a fresh array. The byte order comes from endianBits and must
     * match the one used to write.
     */
    public static int readValue(EndianBits endianBits, InputStream in) throws IOException {
        return endianBits.getInt(IOTools.read(new byte[4], in), 0);
    }

    /**
     * In big-endian order, 1 is written as 00 00 00 01.
     */
    public static void writeBigEndianValue(int value, OutputStream out) throws IOException {
        writeValue(value, BigEndianBits.INSTANCE, out);
    }

    public static int readBigEndianValue(InputStream in) throws IOException {
        return readValue(BigEndianBits.INSTANCE, in);
    }
}
