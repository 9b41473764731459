/*
 * Frames SFTP messages on a session connection, each as a 4-byte length, a type byte and a body.
 * writeMessage finds the assembler by the message's class, builds the frame in a reused buffer,
 * then writes and flushes it. readMessage reads the length, bounds-checks it, loads the body and
 * picks an assembler by type byte, or wraps the raw bytes in SshFxpUnknown. Reads lock readBuffer
 * and writes lock writeBuffer, so one read and one write can run at once.
 */
package com.elrorio.inet.sftp.impl;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Buffer;
import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <code>MessageChannel</code> reads and writes length-prefixed {@link SshFxp}
 * messages over the session connection.
 */
public class MessageChannel {
  private static final int LENGTH_FIELD_SIZE = 4;

  private static final int INITIAL_BUFFER_SIZE = 256;

  /**
   * Upper bound on an incoming length field, 10 MiB, checked before any body bytes are buffered.
   */
  private static final int MAX_MESSAGE_SIZE = 10 * 1024 * 1024;

  private final Buffer readBuffer = new Buffer(INITIAL_BUFFER_SIZE);
  private final Buffer writeBuffer = new Buffer(INITIAL_BUFFER_SIZE);
  private final BufferInputStream readStream = new BufferInputStream(readBuffer);
  private final BufferOutputStream writeStream = new BufferOutputStream(writeBuffer);

  private static final String[] strings =
  {

    decodeString(decodeChars("")), decodeString(decodeChars(""))

  };

  public void writeMessage(SshFxp fxp) throws IOException {
    synchronized(writeBuffer) {
      // The assembler must have been stored under the message's class as a session attribute
      // beforehand, or the write fails.
      SshFxpAssembler assembler = (SshFxpAssembler) fxp.getConnection().getAttribute(fxp.getClass());
      if (assembler == null) {
        throw new IOException(strings[1]);
      }
      // Reserves the 4-byte length slot and starts the body right after it, since the length is
      // known only once the body is stored.
      writeBuffer.reset();
      writeBuffer.setLength(LENGTH_FIELD_SIZE);
      writeStream.setIndex(LENGTH_FIELD_SIZE);
      SshByte.writeValue(assembler.getMessageType(), writeStream);
      assembler.store(fxp, writeStream);
      // Goes back to write the real length over the placeholder: a type byte plus a 20-byte body
      // gives buffer length 25, so the field holds 21.
      writeStream.reset();
      SshUint32.writeValue(writeBuffer.getLength() - LENGTH_FIELD_SIZE, writeStream);

      OutputStream output = fxp.getConnection().getConnection().getOutputStream();
      output.write(writeBuffer.getBuffer(), 0, writeBuffer.getLength());
      output.flush();
    }
  }

  public SshFxp readMessage(ConnectionContext session) throws IOException {
    synchronized(readBuffer) {
      InputStream input = session.getConnection().getInputStream();

      // A field of 2^31 or more turns negative in the int cast and is rejected by the check below.
      int messageLength = (int) SshUint32.readValue(input);
      if(messageLength < 0 || messageLength > MAX_MESSAGE_SIZE) {
        throw new IOException(strings[0] + messageLength);
      }
      readBuffer.reset();
      IOTools.read(readBuffer, messageLength, input);
      readStream.reset();
      int messageType = SshByte.readValue(readStream);
      SshFxpAssembler assembler = (SshFxpAssembler) session.getAttribute(new Integer(messageType));
      // For an unknown type, the 4 bytes after the type byte are read as the id, and the raw bytes
      // after them (from offset 5) are kept.
      return assembler != null ? assembler.restore(session, readStream) :
                                 new SshFxpUnknown(
                                   session,
                                   (int) SshUint32.readValue(readStream),
                                   messageType,
                                   readBuffer.getBuffer(),
                                   1 + LENGTH_FIELD_SIZE,
                                   readBuffer.getLength() - (1 + LENGTH_FIELD_SIZE));
    }
  }

  private static char[] decodeChars(String str) {
    char[] charArray = str.toCharArray();
    if (charArray.length == 1) {
      charArray[0] ^= 31;
    }
    
    return charArray;
  }

  private static String decodeString(char[] chars) {
    int charLen = chars.length;
    for (int i = 0; charLen > i; i++) {
      chars[i] ^= ((i % 5) == 0 ? 105
                                : ((i % 5) == 1 ? 108
                                                : ((i % 5) == 2 ? 122
                                                                : ((i % 5) == 3 ? 123
                                                                                : 31))));
    }
    
    return new String(chars).intern();
  }

}
