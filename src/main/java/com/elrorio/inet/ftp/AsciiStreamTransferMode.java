/*
 * Copies file data as character text between a local stream and a data-connection stream,
 * optionally compressing it with zlib deflate on the connection side. upload() reads local bytes
 * with the platform default charset and writes them in the configured charset; download() does the
 * reverse. When the configured mode equals strings[1], the text is copied as-is with CountingCopy.
 * Any other mode goes through DelimitedTransfer, which is given the two mode strings in opposite
 * orders for upload and download. Both methods catch every Throwable and always report the byte
 * count and any error to the TransferProgressListener, rather than throwing.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ftp.reply.DataTransferMode;
import com.elrorio.inet.ftp.reply.TransferProgressListener;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class AsciiStreamTransferMode implements DataTransferMode {

  /**
   * Charset used by the convenience constructors.
   */
  private static final String DEFAULT_ENCODING = decodeString(xorChars(""));
  /**
   * Default buffer size, in bytes, for the BufferedInputStream and BufferedOutputStream wrappers.
   */
  private static final int BUFFER_SIZE = 8092;
  private final String charset;
  private final String mode;
  private final int bufferSize;
  private final boolean compressed;
  private final int blockSize;

  /**
   * Default block size handed to CountingCopy and DelimitedTransfer by the convenience
   * constructors.
   */
  private static final int CHUNK_SIZE = 1024;
  /**
   * strings[0] is a system property key for the default mode, strings[1] is the mode that selects
   * a plain copy, and strings[2] and strings[3] are the assertion messages for blockSize and
   * bufferSize.
   */
  private static final String[] strings = { decodeString(xorChars("")),
          decodeString(xorChars("")),
          decodeString(xorChars("")),
          decodeString(xorChars("")) };

  public AsciiStreamTransferMode(final String charset, final String mode, final int bufferSize, final boolean compressed, final int blockSize) {
    Assert.isValidString(charset);
    this.charset = charset;

    Assert.isValidString(mode);
    this.mode = mode;

    // Both bufferSize and blockSize must be strictly positive, because each one sizes a buffer or
    // block used in the copy.
    Assert.greater(bufferSize, 0L, strings[3]);
    this.bufferSize = bufferSize;

    this.compressed = compressed;

    Assert.greater(blockSize, 0L, strings[2]);
    this.blockSize = blockSize;
  }

  public AsciiStreamTransferMode(final boolean compressed) {
    // The mode comes from a system property read each time this constructor runs. The remaining
    // settings are DEFAULT_ENCODING, an 8092-byte buffer and 1024-character blocks.
    this(DEFAULT_ENCODING, System.getProperty( strings[0] ), BUFFER_SIZE, compressed, CHUNK_SIZE);
  }

  public AsciiStreamTransferMode() {
    this(false);
  }

  @Override
  public boolean isFinished() {
    // Always reports true. Nothing in this class tracks transfer state.
    return true;
  }

  @Override
  public void upload(final InputStream is, final OutputStream os, final TransferProgressListener transferListener) {
    long bytesTransferred = 0;
    Throwable error = null;
    try {
      // The local input is never decompressed, and the reader uses the platform default charset.
      // Compression and the configured charset apply only to the connection side, which is the
      // output here.
      InputStream wrappedInputStream = wrapInput(is, false);
      InputStreamReader reader = new InputStreamReader(wrappedInputStream);

      OutputStream wrappedOutputStream = wrapOutput(os, compressed);
      OutputStreamWriter writer = new OutputStreamWriter(wrappedOutputStream, charset);

      if (mode.equals(strings[1])) {
        bytesTransferred = new CountingCopy(this, reader, writer, transferListener, blockSize).transfer();
      } else {
        // Upload passes mode and then strings[1]; download passes them in the opposite order, so
        // each direction converts between the two modes the other way.
        bytesTransferred = new DelimitedTransfer(this, reader, writer, transferListener, mode,
                strings[1], blockSize).transfer();
      }

      // Flushing is needed here because upload does not close the output stream, so buffered or
      // deflated bytes would otherwise stay unsent.
      finishStream(wrappedOutputStream);
    } catch(Throwable t) {
      error = t;
    } finally {
      // Upload closes only its source stream. The destination stream's lifetime stays with the
      // caller.
      IOTools.close(is);
      // Called on success and on failure alike. The error is null when the copy completed, and
      // bytesTransferred stays 0 if the failure happened before transfer() returned.
      transferListener.transferCompleted(this, bytesTransferred, error);
    }
  }

  @Override
  public void download(final InputStream is, final OutputStream os, final TransferProgressListener transferListener) {
    long bytesTransferred = 0;
    Throwable error = null;

    try {
      // For download, decompression and the configured charset apply to the incoming connection
      // stream. The local side is written with the platform default charset.
      InputStream wrappedInputStream = wrapInput(is, compressed);
      InputStreamReader reader = new InputStreamReader(wrappedInputStream, charset);

      OutputStream wrappedOutputStream = wrapOutput(os, false);
      OutputStreamWriter writer = new OutputStreamWriter(wrappedOutputStream);

      if (mode.equals(strings[1])) {
        bytesTransferred = new CountingCopy(this, reader, writer, transferListener, blockSize).transfer();
      } else {
        bytesTransferred = new DelimitedTransfer(this, reader, writer, transferListener,
                strings[1], mode, blockSize).transfer();
      }

    } catch (Throwable t) {
      error = t;
    } finally {
      // Download closes only its destination stream. Closing it also flushes the
      // BufferedOutputStream wrapped around it, so no separate finishStream call is needed here.
      IOTools.close(os);
      transferListener.transferCompleted(this, bytesTransferred, error);
    }
  }

  private InputStream wrapInput(final InputStream is, final boolean compressed) {
    // Buffering always comes first, and when compression is on the inflater reads from the
    // buffered stream.
    InputStream result = new BufferedInputStream(is, bufferSize);
    if (compressed) {
      result = new InflaterInputStream(result);
    }

    return result;
  }

  private OutputStream wrapOutput(final OutputStream os, final boolean compressed) {
    OutputStream result = new BufferedOutputStream(os, bufferSize);
    if (compressed) {
      result = new DeflaterOutputStream(result);
    }

    return result;
  }

  /**
   * finish() writes the remaining deflated data and the stream trailer without closing the
   * underlying stream. The flush that follows then pushes the BufferedOutputStream's contents on
   * to the destination.
   */
  private void finishStream(final OutputStream os) throws IOException {
    if (os instanceof DeflaterOutputStream) {
      ((DeflaterOutputStream) os).finish();
    }

    os.flush();
  }

  /**
   * XORs each character in place with a key chosen by its index modulo 5 (113, 49, 34, 17, 109),
   * then interns the result.
   */
  private static String decodeString(final char[] string) {

    final int length = string.length;

    for (int i = 0; length > i; i++) {
      switch (i % 5) {
        case 0:
          string[i] ^= 113;
          break;
        case 1:
          string[i] ^= 49;
          break;
        case 2:
          string[i] ^= 34;
          break;
        case 3:
          string[i] ^= 17;
          break;
        default:
          string[i] ^= 109;
      }
    }

    return new String(string).intern();
  }

  /**
   * Changes only a one-character array, by XOR-ing its character with 109.
   */
  private static char[] xorChars(final String string) {
    final char[] s = string.toCharArray();
    if (s.length == 1) {
      s[0] ^= 109;
    }
    return s;
  }
}
