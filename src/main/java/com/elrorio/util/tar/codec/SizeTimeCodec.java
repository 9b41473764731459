package com.elrorio.util.tar.codec;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Codec of the tar size and modification time fields: octal digits ended by a single space.
 */
public class SizeTimeCodec extends NumberCodec {

    public SizeTimeCodec(int length) {
        super(length);
    }

    /**
     * A single space terminator leaves 11 octal digits in a 12-byte field. The largest value is
     * 8^11 - 1 = 8589934591.
     */
    @Override
    protected void writeEOD(OutputStream stream) throws IOException {
        stream.write(' ');
    }

    @Override
    protected long getDataLength() {
        return length - 1;
    }
}
