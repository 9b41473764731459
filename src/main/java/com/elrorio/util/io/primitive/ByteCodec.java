package com.elrorio.util.io.primitive;

import com.elrorio.util.IOTools;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes a byte.
 */
public final class ByteCodec {

    private ByteCodec() {
    }

    public static void writeValue(byte value, OutputStream out) throws IOException {
        out.write(value);
    }

    public static byte readValue(InputStream in) throws IOException {
        // The narrowing cast maps 128..255 to negative values; for example, 200 reads back as -56.
        return (byte) IOTools.read(in);
    }
}
