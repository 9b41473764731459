package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.IntByteArrayCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BytesResponseCodec implements DataCodec<Message2> {

    public Message2 read(InputStream in) throws IOException {
        return new BytesResponse(IntByteArrayCodec.readBigEndianValue(in));
    }

    public void write(Message2 message, OutputStream out) throws IOException {
        byte[] data = ((BytesResponse) message).data;
        IntByteArrayCodec.writeBigEndianValue(data, 0, data.length, out);
    }
}
