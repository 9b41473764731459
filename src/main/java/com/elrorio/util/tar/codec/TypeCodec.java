package com.elrorio.util.tar.codec;

import com.elrorio.util.io.DataCodec;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the one-octet tar type flag.
 */
public class TypeCodec implements DataCodec<Character> {

    /**
     * OutputStream.write(int) keeps only the low 8 bits, so a char above 255 is truncated.
     */
    public void write(Character type, OutputStream stream) throws IOException {
        stream.write(type.charValue());
    }

    /**
     * Reads a single byte. End of stream becomes EOFException instead of a default value, and the
     * byte 0-255 is returned as a char.
     */
    public Character read(InputStream stream) throws IOException {
        int type = stream.read();
        if (type == -1) {
            throw new EOFException();
        }
        return (char) type;
    }
}
