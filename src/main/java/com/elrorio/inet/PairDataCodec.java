/*
 * Reads one delimiter-terminated record and splits it on spaces, keeping double-quoted segments
 * whole. It builds a StringPairRecord from the first two parts. Writing is unsupported.
 */
package com.elrorio.inet;

import com.elrorio.util.StringTools;
import com.elrorio.util.io.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PairDataCodec extends DelimitedReader implements DataCodec<VisitableMessage> {

    public PairDataCodec(String delimiter) {
        super(delimiter);
    }

    public VisitableMessage read(InputStream in) throws IOException {
        String data = readUntilDelimiter(in);
        String[] parts = StringTools.splitQuoted(data," ",'"','"',false);
        // A record needs at least two parts, or this indexing throws; any parts after the second
        // are ignored.
        return new StringPairRecord(parts[0], parts[1]);
    }

    public void write(VisitableMessage message, OutputStream out) throws IOException {
        throw new UnsupportedOperationException();
    }
}
