package com.elrorio.util.io.primitive;

import com.elrorio.util.IOTools;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes a boolean as one byte, 1 or 0.
 */
public final class BooleanCodec {

    private BooleanCodec() {
    }

    public static void writeValue(boolean value, OutputStream out) throws IOException {
        // Writes exactly one byte, 1 for true and 0 for false.
        out.write(value ? 1 : 0);
    }

    public static boolean readValue(InputStream in) throws IOException {
        // Any nonzero byte reads as true, so only 0 means false.
        return IOTools.read(in) != 0;
    }
}
