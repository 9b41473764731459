/*
 * Converts BytesResponse messages to and from a stream using ShortByteArrayCodec's big-endian
 * byte-array encoding, so read returns what write emitted.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.ShortByteArrayCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BytePayloadCodec implements DataCodec<Message2> {

    public Message2 read(InputStream in) throws IOException {
        byte[] payload = ShortByteArrayCodec.readBigEndianValue(in);
        return new BytesResponse(payload);

    }

    public void write(Message2 message, OutputStream out) throws IOException {
        // Any Message2 other than BytesResponse fails here with ClassCastException before anything
        // is written.
        BytesResponse response = (BytesResponse) message;
        ShortByteArrayCodec.writeBigEndianValue(response.data, out);
    }

}
