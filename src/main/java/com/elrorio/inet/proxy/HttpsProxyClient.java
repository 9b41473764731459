/*
 * Opens a TLS connection for an HttpClient request, either straight to the target or through a
 * proxy tunnel when the request carries a proxy host in its request body. openConnection parses
 * host and port from the request URL and, on the proxy path, sends a request line to the proxy and
 * checks the proxy's status line. It then wraps the socket in an SSLSocket from a factory built
 * once from protocol, key managers and trust managers. Finally it attaches the stored handshake
 * listeners and runs the handshake, keeping the streams and session for later use.
 */
package com.elrorio.inet.proxy;

import com.elrorio.inet.HttpClient;
import com.elrorio.inet.WrappedException;
import com.elrorio.inet.util.URLParser;
import com.elrorio.util.event.AbstractEvent;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Vector;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import sun.net.www.protocol.http.HttpURLConnection;

public class HttpsProxyClient extends HttpClient {

  /**
   * Cached once the first openConnection builds it, and reused by later connections, so key or
   * trust stores set after that are ignored until this is replaced.
   */
  private SSLSocketFactory socketFactory = null;
  /**
   * Null until a handshake completes; afterwards it holds the session of the most recent
   * handshake.
   */
  private SSLSession session;

  /**
   * Passed to SSLContext.getInstance unless protocol is reassigned.
   */
  protected static final String defaultProtocol = decodeString(decodeChars(""));
  /**
   * The same algorithm name is used for both KeyManagerFactory and TrustManagerFactory.
   */
  protected static final String defaultAlgorithm = decodeString(decodeChars(""));
  /**
   * Store type used when a caller passes a null type.
   */
  protected static final String defaultKeyStoreType = decodeString(decodeChars(""));

  protected String protocol = defaultProtocol;
  protected String algorithm = defaultAlgorithm;

  private String trustStorePath = null;
  private String trustStorePassword = null;
  private String trustStoreType = defaultKeyStoreType;

  private String keyStorePath = null;
  private String keyStorePassword = null;
  private String keyStoreType = defaultKeyStoreType;

  /**
   * Stays null until setKeyStore succeeds, and null is then what SSLContext.init receives for key
   * managers.
   */
  protected KeyManager[] keyManagers = null;
  protected TrustManager[] trustManagers = createDefaultTrustManagers();

  /**
   * Listeners are copied onto each new SSLSocket in openConnection, so adding or removing one only
   * affects connections opened later.
   */
  private Vector handshakeListeners = new Vector();
  public static int callCount;
  private static final String[] messages = new String[] { decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")) };

  @Override
  protected void openConnection() throws IOException {
    int flag = callCount;
    synchronized (this) {
      URLParser parser = new URLParser(this.request.getUrl());
      String host = parser.getHost();
      int port = parser.getPort();
      // A port of -1 from the parser means none was given, so the standard HTTPS port 443 is used.
      if (port == -1) {
        port = 443;
      }

      boolean tunneled = false;
      // A non-null request body is used as the proxy host, with request.getPort() as the proxy
      // port, and the target is reached through that proxy; otherwise the target is contacted
      // directly.
      if(this.request.getRequestBody() != null) {
        // System.setProperty is JVM-wide, so every thread and later connection in the process sees
        // these proxy values, not only this client.
        System.setProperty(messages[6], this.request.getRequestBody());
        System.setProperty(messages[8], new String("" + this.request.getPort()));
        Socket socket = new Socket(this.request.getRequestBody(), this.request.getPort());
        OutputStream proxyOutput = socket.getOutputStream();
        StringBuffer requestText = new StringBuffer();
        // The request line names the target host and port from the URL, not the proxy.
        requestText.append(messages[10] + host + "" + port + messages[1]);
        // The request's own user agent is sent when present, else the platform default held by
        // HttpURLConnection.
        if(this.request.getUserAgent() != null) {
          requestText.append(messages[0] + this.request.getUserAgent() + messages[2]);
          if(flag != 0) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
            requestText.append(messages[0] + HttpURLConnection.userAgent + messages[2]);
          }
        } else {
          requestText.append(messages[0] + HttpURLConnection.userAgent + messages[2]);
        }

        byte[] requestBytes;
        try {
          // The bytes use the charset named by messages[9], and the platform default if that
          // charset is unsupported; the same pairing decodes the reply below.
          requestBytes = requestText.toString().getBytes(messages[9]);
        } catch (UnsupportedEncodingException e) {
          requestBytes = requestText.toString().getBytes();
        }

        proxyOutput.write(requestBytes);
        proxyOutput.flush();
        // Only the first 200 bytes of the proxy's first line are kept; a longer status line is cut
        // off without error.
        byte[] statusLine = new byte[200];
        int statusLength = 0;
        int newlineCount = 0;
        boolean statusLineRead = false;
        InputStream input = socket.getInputStream();

        // read the proxy reply up to the empty line, keeping only its first line
        while(newlineCount < 2) {
          int read = input.read();
          // End of stream before the blank line means the proxy closed the connection, reported as
          // an IOException.
          if(read < 0) {
            throw new IOException(messages[4]);
          }

          // Worked example: the bytes CR LF CR LF take newlineCount from 0 to 1 to 2, because CR
          // is skipped without resetting the count, so the loop stops at the blank line; any other
          // byte resets the count to zero.
          if(read == 10) {
            statusLineRead = true;
            ++newlineCount;
            if(flag == 0) {
              continue;
            }
          }

          if(read != 13) {
            newlineCount = 0;
            // Once the first LF is seen statusLineRead stays true, so the remaining header bytes
            // are consumed but not stored.
            if(!statusLineRead && statusLength < statusLine.length) {
              statusLine[statusLength++] = (byte)read;
            }
          }

          if(flag != 0) {
            break;
          }
        }

        String response;
        try {
          response = new String(statusLine, 0, statusLength, messages[9]);
        } catch (UnsupportedEncodingException e) {
          response = new String(statusLine, 0, statusLength);
        }

        // The lowercased status line must contain messages[7]; otherwise the connection fails with
        // the proxy host and port in the exception message.
        if(response.toLowerCase().indexOf(messages[7]) == -1) {
          throw new IOException(messages[3] + this.request.getRequestBody() + "" + this.request.getPort());
        }

        // Any failure while building the context is rethrown as an IOException that keeps only the
        // original message.
        if(this.socketFactory == null) {
          try {
            this.socketFactory = this.createSslContext().getSocketFactory();
          } catch (Exception e) {
            throw new IOException(messages[5] + e.getMessage());
          }
        }

        // TLS is layered over the tunnel socket using the target host and port for the handshake;
        // autoClose true means closing the SSLSocket also closes the proxy socket.
        this.socket = (SSLSocket)this.socketFactory.createSocket(socket, host, port, true);
        tunneled = flag == 0;
      }

      // Direct path: the factory opens a new TCP connection to the target itself.
      if(!tunneled) {
        if(this.socketFactory == null) {
          try {
            this.socketFactory = this.createSslContext().getSocketFactory();
          } catch (Exception e) {
            throw new IOException(messages[5] + e.getMessage());
          }
        }

        this.socket = (SSLSocket)this.socketFactory.createSocket(host, port);
      }

      // Listeners are attached before startHandshake so they receive the completion event of this
      // very handshake.
      for(int i = 0; i < this.handshakeListeners.size(); ++i) {
        HandshakeCompletedListener listener = (HandshakeCompletedListener)this.handshakeListeners.get(i);
        ((SSLSocket)this.socket).addHandshakeCompletedListener(listener);
        if(flag != 0) {
          break;
        }
      }

      ((SSLSocket)this.socket).startHandshake();
      // Streams and session are updated only after startHandshake returns, so a failed handshake
      // leaves them unchanged although socket was already replaced.
      this.output = this.socket.getOutputStream();
      this.input = this.socket.getInputStream();
      this.session = ((SSLSocket)this.socket).getSession();
    }
  }

  public SSLSession getSession2() {
    return this.session;
  }

  /**
   * Synchronizes on this, the same lock openConnection holds, so no listener is added while
   * listeners are being attached to a socket.
   */
  public void addHandshakeCompletedListener2(HandshakeCompletedListener listener) {
    synchronized (this) {
      this.handshakeListeners.addElement(listener);
    }
  }

  public void removeHandshakeCompletedListener(HandshakeCompletedListener listener) {
    this.handshakeListeners.removeElement(listener);
  }

  /**
   * A factory set here bypasses createSslContext, so protocol, key store and trust store settings
   * are not applied; setting null makes the next connection build a fresh one.
   */
  public void setSocketFactory(SSLSocketFactory factory) {
    this.socketFactory = factory;
  }

  public SSLSocketFactory getSocketFactory2() {
    return this.socketFactory;
  }

  /**
   * Uses defaultKeyStoreType as the store type.
   */
  public void setTrustStore(String path, String password) throws WrappedException {
    this.setTrustStore(path, password, defaultKeyStoreType);
  }

  /**
   * The fields are assigned before loading, so they hold the new values even when loading fails;
   * every failure, including a null password reaching toCharArray, is wrapped in WrappedException.
   */
  public void setTrustStore(String path, String password, String type) throws WrappedException {
    this.trustStorePath = path;
    this.trustStorePassword = password;
    this.trustStoreType = type;
    if(this.trustStoreType == null) {
      this.trustStoreType = defaultKeyStoreType;
    }

    try {
      KeyStore keyStore = KeyStore.getInstance(this.trustStoreType);
      keyStore.load(new FileInputStream(this.trustStorePath), this.trustStorePassword.toCharArray());
      TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(algorithm);
      trustManagerFactory.init(keyStore);
      this.trustManagers = trustManagerFactory.getTrustManagers();
    } catch (Exception e) {
      throw new WrappedException(messages[11], e);
    }
  }

  public void setKeyStore(String path, String password) throws WrappedException {
    this.setKeyStore(path, password, defaultKeyStoreType);
  }

  /**
   * The same password opens the store and recovers its private keys in KeyManagerFactory.init.
   */
  public void setKeyStore(String path, String password, String type) throws WrappedException {
    int count = callCount;
    this.keyStorePath = path;
    this.keyStorePassword = password;
    this.keyStoreType = type;
    if(this.keyStoreType == null) {
      this.keyStoreType = defaultKeyStoreType;
    }

    try {
      KeyStore keyStore = KeyStore.getInstance(this.keyStoreType);
      keyStore.load(new FileInputStream(this.keyStorePath), this.keyStorePassword.toCharArray());
      KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(algorithm);
      keyManagerFactory.init(keyStore, this.keyStorePassword.toCharArray());
      this.keyManagers = keyManagerFactory.getKeyManagers();
    } catch (Exception e) {
      throw new WrappedException(messages[12], e);
    }

    if(AbstractEvent.flipped) {
      count++;
      callCount = count;
    }

  }

  protected static TrustManager[] createDefaultTrustManagers() {
    // null makes SSLContext.init use the platform's default trust managers
    return null;
  }

  /**
   * A new context with a fresh SecureRandom is built on each call; openConnection calls it only
   * while socketFactory is null.
   */
  private SSLContext createSslContext() throws Exception {
    SSLContext sslContext = SSLContext.getInstance(this.protocol);
    sslContext.init(this.keyManagers, this.trustManagers, new SecureRandom());
    return sslContext;
  }

  /**
   * Applies an extra XOR only to a one-character string; longer strings reach decodeString
   * unchanged.
   */
  private static char[] decodeChars(String text) {
    char[] chars = text.toCharArray();
    if(chars.length == 1) {
      chars[0] = (char)(chars[0] ^ 18);
    }

    return chars;
  }

  /**
   * Each character is XORed with one of five constants picked by index modulo 5, so the key
   * repeats every five characters; the array is changed in place and the result is interned.
   */
  private static String decodeString(char[] chars) {
    int length = chars.length;

    for(int index = 0; length > index; ++index) {
      chars[index] = (char)(chars[index] ^ (char)(index % 5 == 0?53:(index % 5 == 1?44:(index % 5 == 2?81:(index % 5 == 3?'[':18)))));
    }

    return (new String(chars)).intern();
  }
}
