/*
 * Codec for Message2 that ignores the stream: read returns a new ConstantMessage without consuming
 * any bytes, and write emits nothing.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DefaultMessageCodec implements DataCodec<Message2> {

    public DefaultMessageCodec() {
    }

    public Message2 read(InputStream inputStream) throws IOException {
        return new ConstantMessage();
    }

    public void write(Message2 message, OutputStream outputStream) throws IOException {
    }
}
