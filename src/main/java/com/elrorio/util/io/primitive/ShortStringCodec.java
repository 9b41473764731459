package com.elrorio.util.io.primitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes a string, in a charset, of up to 65535 bytes after its length in two bytes.
 */
public final class ShortStringCodec {

    private ShortStringCodec() {
    }

    public static void writeBigEndianValue(String value, String charset, OutputStream out) throws IOException {
        // The 65535 limit applies to encoded bytes, so fewer chars fit in a multibyte charset;
        // longer values throw.
        ShortByteArrayCodec.writeBigEndianValue(value.getBytes(charset), out);
    }

    public static String readBigEndianValue(String charset, InputStream in) throws IOException {
        return new String(ShortByteArrayCodec.readBigEndianValue(in), charset);
    }
}
