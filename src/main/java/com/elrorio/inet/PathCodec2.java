/*
 * Read-only codec: it reads one value with readUntilDelimiter using the terminator given to the
 * constructor and wraps it in a NamedMessage2. write always throws UnsupportedOperationException.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PathCodec2 extends DelimitedReader implements DataCodec<VisitableMessage> {

    public PathCodec2(String terminator) {
        super(terminator);
    }

    public VisitableMessage read(InputStream inputStream) throws IOException {
        String s = readUntilDelimiter(inputStream);
        return new NamedMessage2(s);
    }

    public void write(VisitableMessage visitable, OutputStream outputStream) throws IOException {
        throw new UnsupportedOperationException();
    }
}
