/*
 * Read-only codec: it reads one value with readUntilDelimiter and wraps it in a FlaggedValue whose
 * flag is true. write always throws UnsupportedOperationException.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TextCodec2 extends DelimitedReader implements DataCodec<VisitableMessage> {

    public TextCodec2(String s) {
        super(s);
    }

    public VisitableMessage read(InputStream inputStream) throws IOException {
        String s = readUntilDelimiter(inputStream);
        return new FlaggedValue(s, true);
    }

    public void write(VisitableMessage visitable, OutputStream outputStream) throws IOException {
        throw new UnsupportedOperationException();
    }
}
