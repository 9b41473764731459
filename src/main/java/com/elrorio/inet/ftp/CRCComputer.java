package com.elrorio.inet.ftp;

import com.elrorio.ByteStream;
import com.elrorio.Md5Digest;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

/**
 * Reads at most a given number of bytes from a stream, either into a CRC-32 or into a ByteStream.
 * The stream is left open.
 */
public final class CRCComputer {

  private static final int BUFFER_SIZE = 8192;

  /**
   * Returns the CRC-32 of at most size bytes, or of fewer where the stream ends first. Each read
   * asks for min(8192, remaining) bytes, e.g. size 10000 asks 8192 then 1808.
   */
  public static long compute(InputStream in, long size) throws IOException {
    CheckedInputStream cin = new CheckedInputStream(in, new CRC32());
    byte[] buf = new byte[BUFFER_SIZE];
    long toRead = buf.length > size ? size : buf.length;
    int c;
    while((c = cin.read(buf, 0, (int) toRead)) != -1 && size > 0) {
      // size drops by what read actually returned, which may be less than was asked.
      size -= c;
      toRead = buf.length > size ? size : buf.length;
    }
    return cin.getChecksum().getValue();
  }

  /**
   * Feeds at most size bytes into a new Md5Digest and returns its drain().
   */
  public static byte[] readAll(InputStream in, long size) throws IOException {
    return readInto(in,size,new Md5Digest());
  }

  /**
   * Copies at most size bytes into target, each chunk as it arrives, then returns target.drain().
   */
  public static byte[] readInto(InputStream in, long size, ByteStream target) throws IOException {
    byte[] buf = new byte[BUFFER_SIZE];
    long toRead = buf.length > size ? size : buf.length;
    int c;
    while((c = in.read(buf, 0, (int) toRead)) != -1 && size > 0) {
      size -= c;
      target.writeRange(buf, 0, c);
      toRead = buf.length > size ? size : buf.length;
    }
    return target.drain();
  }

}
