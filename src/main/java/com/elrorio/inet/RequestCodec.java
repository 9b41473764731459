/*
 * A DataCodec for VisitableMessage built on DelimitedReader: read ignores the stream and returns a
 * new ResponseBody, while write always throws UnsupportedOperationException.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RequestCodec extends DelimitedReader implements DataCodec<VisitableMessage> {
    public RequestCodec(String delimiter) {
        super(delimiter);
    }

    @Override
    public VisitableMessage read(InputStream source) throws IOException {
        return new ResponseBody();
    }

    @Override
    public void write(VisitableMessage message, OutputStream result) throws IOException {
        throw new UnsupportedOperationException();
    }
}
