/*
 * Reads one message by first reading a command token byte by byte, upper-casing it and using it as
 * a key into the codec map; the matching codec then reads the rest from the same stream. An
 * unknown token gives a NullMessage, a codec failure other than IOException gives a DefaultRecord,
 * and writing is not supported.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.io.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Decodes VisitableMessage objects from a stream, choosing the codec by the leading token.
 */
public class MessageCodec2 implements DataCodec<VisitableMessage> {

    private final Map<String, DataCodec<VisitableMessage>> codecs;

    private final String terminator;

    public MessageCodec2(Map<String, DataCodec<VisitableMessage>> codecs, String terminator) {
        Assert.notNull(codecs);
        this.codecs = codecs;
        Assert.notNull(terminator);
        this.terminator = terminator;
    }

    public VisitableMessage read(InputStream in) throws IOException {
        String token = readToken(in);
        DataCodec<VisitableMessage> codec = codecs.get(token);
        try {
            // IOException is rethrown so stream failures reach the caller; any other exception
            // from a codec becomes a DefaultRecord instead of propagating.
            return codec != null ? codec.read(in) : new NullMessage();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            return new DefaultRecord();
        }
    }

    /**
     * Write not supported.
     *
     * @param message message
     * @param out destination stream.
     * @throws UnsupportedOperationException
     */
    public void write(VisitableMessage message, OutputStream out) throws IOException {
        throw new UnsupportedOperationException();
    }

    private String readToken(InputStream in) throws IOException {
        StringBuilder builder = new StringBuilder();
        while (true) {
            // The token ends at end of stream or at a space (byte 32), which is consumed but not
            // kept; any other byte becomes one char before the terminator check.
            int v = in.read();
            if (isEndOfStream(v) || isSpace(v)) {
                break;
            }
            builder.append((char) v);
            if (endsWithTerminator(builder)) {
                trimTerminator(builder);

                break;
            }
        }

        // With CR LF as terminator and input list CR LF, the builder ends as list after trimming
        // and the token becomes LIST, so map keys must be upper case to match.
        return builder.toString().toUpperCase();
    }

    private boolean isEndOfStream(int i) {
        return i == -1;
    }

    private boolean isSpace(int i) {
        return i == 32;
    }

    private boolean endsWithTerminator(StringBuilder builder) {
        // indexOf finds the first occurrence, but because the check runs after every char, a match
        // can only be the occurrence at the end.
        return builder.length() >= terminator.length() && builder.indexOf(terminator) == (builder.length() - terminator.length());
    }

    private void trimTerminator(StringBuilder builder) {
        builder.delete(builder.indexOf(terminator), builder.length());
    }

}
