/*
 * Codec for Message2 values whose read consumes no input and yields a new CloseRequest each time,
 * and whose write emits nothing.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MessageCodec4 implements DataCodec<Message2> {
   public Message2 read(InputStream in) throws IOException {
      return new CloseRequest();
   }

   public void write(Message2 value, OutputStream out) throws IOException {
   }
}
