/*
 * Wraps a synchronous raw connection so that its byte traffic passes through an SslLayer built on
 * the given SSLEngine. That layer sits on stream adapters around the base connection. Its input
 * and output streams are fetched once in the constructor and used by every read, write and flush.
 * Addresses, creation time, attributes and the closed flag all go straight to the base, so the
 * wrapper and the base share one attribute store. Any failure from the streams surfaces as
 * ConnectionException.
 */
package com.elrorio.util.net.ssl;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.net.ConnectionException;
import com.elrorio.util.net.SyncRawConnection;
import com.elrorio.util.net.TransportAddress;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.net.ssl.SSLEngine;

public class SslSyncRawConnection implements SyncRawConnection {

  private final SyncRawConnection base;
  private final SslLayer sslLayer;

  private final InputStream sslIn;
  private final OutputStream sslOut;

  /**
   * No client or server mode is set here, so the caller must configure the engine before passing
   * it in.
   */
  public SslSyncRawConnection(SyncRawConnection base, SSLEngine engine) {
    Assert.notNull(base);

    this.base = base;
    sslLayer = new SslLayer(engine,
      new ConnectionInputStream(this.base),
      new ConnectionOutputStream(this.base));

    // Both streams are cached in final fields, so every call works on the same pair for the life
    // of the connection.
    sslIn = sslLayer.getInputStream();
    sslOut = sslLayer.getOutputStream();
  }

  @Override
  public long getCreationTime() {
    return base.getCreationTime();
  }

  @Override
  public TransportAddress getLocalAddress() {
    return base.getLocalAddress();
  }

  @Override
  public TransportAddress getRemoteAddress() {
    return base.getRemoteAddress();
  }

  @Override
  public <T> T getAttribute(Object tag) {
    return base.getAttribute(tag);
  }

  @Override
  public <T> void setAttribute(Object tag, T value) {
    base.setAttribute(tag, value);
  }

  @Override
  public <T> T removeAttribute(Object tag) {
    return base.removeAttribute(tag);
  }

  @Override
  public Iterator getAttributesIterator() {
    return base.getAttributesIterator();
  }

  @Override
  public boolean isClosed() {
    return base.isClosed();
  }

  @Override
  public void close() {
    // The TLS streams are closed before the base, which reverses the order in which they were
    // layered on it.
    shutdown();
    base.close();
  }

  @Override
  public int read() throws ConnectionException {
    try {
      return sslIn.read();
    } catch (Exception e) {
      throw new ConnectionException(e);
    }
  }

  @Override
  public int read(byte[] buf, int off, int len) throws ConnectionException {
    try {
      return sslIn.read(buf, off, len);
    } catch (Exception e) {
      throw new ConnectionException(e);
    }
  }

  @Override
  public void write(byte b) throws ConnectionException {
    try {
        // The byte widens to an int with sign extension, so -1 becomes 0xFFFFFFFF.
        // OutputStream.write keeps only the low eight bits, so 0xFF is sent unchanged.
        sslOut.write(b);
    } catch (Exception e) {
      throw new ConnectionException(e);
    }
  }

  @Override
  public void write(byte[] buf, int off, int len) throws ConnectionException {
    try {
      sslOut.write(buf, off, len);
    } catch (Exception e) {
      throw new ConnectionException(e);
    }
  }

  @Override
  public void flush() throws ConnectionException {
    try {
      sslOut.flush();
    } catch (Exception e) {
      throw new ConnectionException(e);
    }
  }

  /**
   * Closes only the TLS streams. The base connection stays open and can still be reached through
   * getBase.
   */
  public void shutdown() {
    IOTools.close(sslIn);
    IOTools.close(sslOut);
  }

  public SyncRawConnection getBase() {
    return base;
  }

  @Override public String toString() {
    // The labels are read in the order 0, 2, 3, 1, each placed before the part it names.
    return new StringBuilder().append(labels[0]).append(base).
      append(labels[2]).append(sslLayer).append(labels[3]).
      append(sslIn).append(labels[1]).append(sslOut).append('}').toString();
  }

  private static final String[] labels;

  private static char[] toCharBuffer(String source) {
    char[] buf = source.toCharArray();
    if (buf.length == 1)
      buf[0] ^= 85;
    return buf;
  }

  // XOR-decodes an obfuscated string literal
  private static String decode(char[] source) {
    // Each char is XORed in place with a key chosen by its index modulo 5; index 9, for example,
    // uses the default key.
    for (int i = 0, j = source.length; i < j; i++) {
      switch (i % 5) {
        case 0:
          source[i] ^= 51;
          break;
        case 1:
          source[i] ^= 62;
          break;
        case 2:
          source[i] ^= 103;
          break;
        case 3:
          source[i] ^= 10;
          break;
        default:
          source[i] ^= 85;
      }
    }
    return new String(source).intern();
  }

static {
    labels = new String[] {
      decode(toCharBuffer("")),
      decode(toCharBuffer("")),
      decode(toCharBuffer("")),
      decode(toCharBuffer(""))
    };
  }
}
