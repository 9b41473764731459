/*
 * Read-only codec that yields a fresh NullMessage for each read and passes its string to
 * DelimitedReader.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EmptyMessageCodec2 extends DelimitedReader implements DataCodec<VisitableMessage> {

    public EmptyMessageCodec2(String s) {
        super(s);
    }

    public VisitableMessage read(InputStream in) throws IOException {
        // The stream is never touched, so no bytes are consumed from it.
        return new NullMessage();
    }

    public void write(VisitableMessage val, OutputStream out) throws IOException {
        throw new UnsupportedOperationException();
    }

}
