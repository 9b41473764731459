/*
 * Read-only codec: it passes the constructor's string to DelimitedReader, reads one value with
 * readUntilDelimiter and wraps it in a TextMessage3. write always throws
 * UnsupportedOperationException.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NameCodec extends DelimitedReader implements DataCodec<VisitableMessage> {

    public NameCodec(String s) {
        super(s);
    }

    public VisitableMessage read(InputStream inputStream) throws IOException {
        String name = readUntilDelimiter(inputStream);
        return new TextMessage3(name);
    }

    public void write(VisitableMessage visitable, OutputStream outputStream) throws IOException {
        throw new UnsupportedOperationException();
    }

}
