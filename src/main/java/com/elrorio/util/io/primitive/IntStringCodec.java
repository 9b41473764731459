package com.elrorio.util.io.primitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes a string, in a charset, after its length in bytes in four bytes.
 */
public final class IntStringCodec {

    private IntStringCodec() {
    }

    public static void writeBigEndianValue(String value, String charset, OutputStream out) throws IOException {
        // The length prefix counts encoded bytes, not chars. In a multibyte charset it can exceed
        // value.length().
        IntByteArrayCodec.writeBigEndianValue(value.getBytes(charset), out);
    }

    public static String readBigEndianValue(String charset, InputStream in) throws IOException {
        return new String(IntByteArrayCodec.readBigEndianValue(in), charset);
    }
}
