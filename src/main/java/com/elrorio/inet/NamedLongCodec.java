package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.LongCodec;
import com.elrorio.util.io.primitive.ShortStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wire form of a NamedLongMessage is the name as a UTF-8 short string, then the timestamp as a
 * big-endian long. read mirrors write's order.
 */
public class NamedLongCodec implements DataCodec<Message2> {

    private static final String charset = "UTF-8";

    public Message2 read(InputStream in) throws IOException {
        String name = ShortStringCodec.readBigEndianValue(charset, in);
        long timestamp = LongCodec.readBigEndianValue(in);
        return new NamedLongMessage(name, timestamp);
    }

    public void write(Message2 message, OutputStream out) throws IOException {
        // Any other Message2 type throws a ClassCastException.
        NamedLongMessage namedLong = (NamedLongMessage) message;
        ShortStringCodec.writeBigEndianValue(namedLong.name, charset, out);
        LongCodec.writeBigEndianValue(namedLong.timestamp, out);
    }
}
