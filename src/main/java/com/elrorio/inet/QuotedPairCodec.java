/*
 * Read-only codec: it reads one delimited value and splits it on spaces into a PathPairRequest,
 * with double quotes grouping text that contains spaces. write always throws.
 */
package com.elrorio.inet;

import com.elrorio.util.StringTools;
import com.elrorio.util.io.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class QuotedPairCodec extends DelimitedReader implements DataCodec<VisitableMessage> {

    public QuotedPairCodec(String s) {
        super(s);
    }

    public VisitableMessage read(InputStream inputStream) throws IOException {
        String data = readUntilDelimiter(inputStream);
        // The request takes the first two fields and ignores any further ones; fewer than two
        // fields makes the indexing below throw ArrayIndexOutOfBoundsException.
        String[] strings = StringTools.splitQuoted(data, " ", '"', '"', false);
        return new PathPairRequest(strings[0], strings[1]);
    }

    public void write(VisitableMessage visitable, OutputStream outputStream) throws IOException {
        throw new UnsupportedOperationException();
    }
}
