/*
 * Converts DataMessage values to and from a stream as length-prefixed byte arrays. The big-endian
 * framing is left to IntByteArrayCodec. Each read yields a message that covers the whole array it
 * read.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.IntByteArrayCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteArrayCodec implements DataCodec<Message2> {
    public Message2 read(InputStream istream) throws IOException {
        byte[] content = IntByteArrayCodec.readBigEndianValue(istream);
        return new DataMessage(content, 0, content.length);
    }

    public void write(Message2 input, OutputStream ostream) throws IOException {
        // The cast means write accepts only DataMessage instances, and any other Message2 fails
        // with ClassCastException. Only the offset and length window of the backing array is
        // handed to the writer.
        DataMessage m = (DataMessage) input;
        IntByteArrayCodec.writeBigEndianValue(m.data, m.offset, m.length, ostream);
    }
}
