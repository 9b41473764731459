/*
 * A read-only codec. Each read scans the stream up to the configured delimiter through
 * DelimitedReader and wraps the text in a TextMessage2. write always throws
 * UnsupportedOperationException.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StringMessageCodec extends DelimitedReader implements DataCodec<VisitableMessage> {
    public StringMessageCodec(String delimiter) {
        super(delimiter);
    }

    public VisitableMessage read(InputStream is) throws IOException {
        // readUntilDelimiter must return non-null text, because the TextMessage2 constructor
        // asserts that its text is not null.
        String text = readUntilDelimiter(is);
        return new TextMessage2(text);
    }

    public void write(VisitableMessage message, OutputStream os) throws IOException {
        throw new UnsupportedOperationException();
    }
}
