/*
 * Codec that ignores its streams: read returns a new DispatchHandler without consuming input, and
 * write outputs nothing.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MessageCodec implements DataCodec<Message2> {
    public Message2 read(InputStream in) throws IOException {
        return new DispatchHandler();
    }

    public void write(Message2 message, OutputStream out) throws IOException {
    }
}
