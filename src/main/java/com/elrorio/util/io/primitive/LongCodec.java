package com.elrorio.util.io.primitive;

import com.elrorio.util.BigEndianBits;
import com.elrorio.util.EndianBits;
import com.elrorio.util.IOTools;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes a long in eight bytes.
 */
public final class LongCodec {

    private LongCodec() {
    }

    public static void writeValue(long value, EndianBits endianBits, OutputStream out) throws IOException {
        out.write(endianBits.putLong(value, new byte[8], 0));
    }

    public static long readValue(EndianBits endianBits, InputStream in) throws IOException {
        // Reads exactly eight bytes. The byte order comes from endianBits and must match the one
        // used to write.
        return endianBits.getLong(IOTools.read(new byte[8], in), 0);
    }

    public static void writeBigEndianValue(long value, OutputStream out) throws IOException {
        // In big-endian order, 1L is written as seven zero bytes followed by 01.
        writeValue(value, BigEndianBits.INSTANCE, out);
    }

    public static long readBigEndianValue(InputStream in) throws IOException {
        return readValue(BigEndianBits.INSTANCE, in);
    }
}
