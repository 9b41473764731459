/*
 * Reads and writes an IntOperation as a single int through IntCodec's big-endian helpers, writing
 * nothing before or after the value.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.IntCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Int operation codec
 */
public class IntOperationCodec implements DataCodec<Message2> {

    public Message2 read(InputStream in) throws IOException {
        int value = IntCodec.readBigEndianValue(in);

        return new IntOperation(value);
    }

    public void write(Message2 message, OutputStream out) throws IOException {
        // The message is cast to IntOperation; any other Message2 type throws ClassCastException.
        IntCodec.writeBigEndianValue(((IntOperation) message).value, out);
    }

}
