/*
 * One-way codec: read takes input up to the delimiter and wraps it as a TextCommand, while writing
 * is not supported.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @exclude
 */
public class TextCodec extends DelimitedReader implements DataCodec<VisitableMessage> {

    public TextCodec(String delimiter) {
        super(delimiter);
    }

    public VisitableMessage read(InputStream in) throws IOException {
        return new TextCommand(readUntilDelimiter(in));
    }

    public void write(VisitableMessage value, OutputStream out) throws IOException {
        // Always throws, so this codec can serve only the reading side.
        throw new UnsupportedOperationException();
    }
}
