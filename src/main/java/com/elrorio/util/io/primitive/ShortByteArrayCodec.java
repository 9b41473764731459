package com.elrorio.util.io.primitive;

import com.elrorio.util.BigEndianBits;
import com.elrorio.util.IOTools;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes a byte array of up to 65535 bytes after its length in two bytes.
 */
public final class ShortByteArrayCodec {

    static final int MAX_LENGTH = 0xffff;

    private ShortByteArrayCodec() {
    }

    public static void writeBigEndianValue(byte[] array, OutputStream out) throws IOException {
        // Longer arrays are rejected before any byte is written, so no partial record reaches the
        // stream.
        if (array.length > MAX_LENGTH) {
            throw new IOException("Array too long: " + array.length);
        }
        out.write(BigEndianBits.INSTANCE.putShort((short) array.length, new byte[2], 0));
        out.write(array);
    }

    public static byte[] readBigEndianValue(InputStream in) throws IOException {
        // Masking undoes sign extension. A stored length of 40000 comes back as short -25536 and
        // becomes 40000 again.
        int length = BigEndianBits.INSTANCE.getShort(IOTools.read(new byte[2], in), 0) & MAX_LENGTH;
        return IOTools.read(new byte[length], in);
    }
}
