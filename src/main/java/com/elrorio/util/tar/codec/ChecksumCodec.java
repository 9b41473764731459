package com.elrorio.util.tar.codec;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Codec of the tar checksum field: octal digits ended by a zero and a space.
 */
public class ChecksumCodec extends NumberCodec {

    public ChecksumCodec(int length) {
        super(length);
    }

    /**
     * NUL then space, the reverse of NumberCodec's order. The data length stays length - 2, so the
     * 8-byte field holds 6 characters.
     */
    @Override
    protected void writeEOD(OutputStream stream) throws IOException {
        stream.write(0);
        stream.write(' ');
    }
}
