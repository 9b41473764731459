/*
 * Opens a TLS client connection, directly or through a proxy, and hands the plain socket to
 * SslSocketUpgrader for the handshake. The setters only record key store, trust store and proxy
 * settings. connect reads them, opens the socket through TimedSocket and applies the read timeout,
 * then loads the stores into the upgrader when both path and password are set. It replaces socket
 * and streams with the TLS versions and fires the connected event. Every failure inside connect or
 * close is rethrown as ConnectionException2 carrying the original message.
 */
package com.elrorio.inet.ssl;

import com.elrorio.inet.socket.ConnectionException2;
import com.elrorio.inet.socket.ProxiedSocket;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.event.AbstractEvent;

import javax.net.ssl.SSLContext;

public class SslClient extends ProxiedSocket {

  /**
   * When null, the upgrader builds a context from the stores loaded in connect; when set, the
   * store settings are loaded but not used.
   */
  private SSLContext sslContext = null;

  private String clientKeyStorePath = null;
  private String clientKeyStorePassword = null;
  /**
   * A null type lets SslSocketUpgrader fall back to its default store type.
   */
  private String clientKeyStoreType = null;

  private String trustStorePath = null;
  private String trustStorePassword = null;
  private String trustStoreType = null;

  /**
   * Also the value resetProxy restores.
   */
  private static final int defaultProxyPort = 1080;
  private static final String defaultProxyType = unscrambleToString(scrambleToChars(""));

  /**
   * A null proxy host makes connect open a direct socket.
   */
  private String proxyHost = null;
  private int proxyPort = defaultProxyPort;
  private String proxyUser = null;
  private String proxyPassword = null;
  private String proxyType = defaultProxyType;

  public SslClient(String host, int port) {
    super(host, port);
  }

  /**
   * Passing a null context gives the same result as the two-argument constructor.
   */
  public SslClient(String host, int port, SSLContext sslContext) {
    this(host, port);
    this.sslContext = sslContext;
  }

  public SslClient(String host, int port, int connectTimeout) {
    this(host, port, connectTimeout, null);
  }

  public SslClient(String host, int port, int connectTimeout, SSLContext sslContext) {
    super(host, port, connectTimeout);
    boolean flag = SslSocketUpgrader.sessionFlag;
    this.sslContext = sslContext;
    if(AbstractEvent.flipped) {
      SslSocketUpgrader.sessionFlag = !flag;
    }

  }

  /**
   * This overload leaves clientKeyStoreType as it was, null unless set earlier.
   */
  public void setClientKeyStore(String path, String password) {
    this.clientKeyStorePath = path;
    this.clientKeyStorePassword = password;
  }

  public void setClientKeyStore(String path, String password, String type) {
    this.clientKeyStorePath = path;
    this.clientKeyStorePassword = password;
    this.clientKeyStoreType = type;
  }

  public void setTrustStore(String path, String password) {
    this.trustStorePath = path;
    this.trustStorePassword = password;
  }

  public void setTrustStore(String path, String password, String type) {
    this.trustStorePath = path;
    this.trustStorePassword = password;
    this.trustStoreType = type;
  }

  @Override
  public void setProxyCredentials(String user, String password) {
    this.proxyUser = user;
    this.proxyPassword = password;
  }

  @Override
  public void setProxyAddress(String host, int port) {
    this.proxyHost = host;
    this.proxyPort = port;
  }

  @Override
  public void setProxyType(String type) {
    this.proxyType = type;
  }

  /**
   * Sets the proxy host back to null, so the next connect goes direct.
   */
  @Override
  public void resetProxy() {
    this.setProxyCredentials((String)null, (String)null);
    this.setProxyAddress((String)null, defaultProxyPort);
    this.setProxyType(defaultProxyType);
  }

  @Override
  public void connect() throws ConnectionException2 {
    boolean flag = SslSocketUpgrader.sessionFlag;

    try {
      if(this.proxyHost == null) {
        this.socket = TimedSocket.getSocket(this.host, this.port, this.connectTimeout);
        if(flag) {
          AbstractEvent.flipped = !AbstractEvent.flipped;
          this.socket = TimedSocket.getSocket(this.host, this.port, this.connectTimeout, this.proxyHost, this.proxyPort, this.proxyUser, this.proxyPassword, this.proxyType);
        }
      } else {
        this.socket = TimedSocket.getSocket(this.host, this.port, this.connectTimeout, this.proxyHost, this.proxyPort, this.proxyUser, this.proxyPassword, this.proxyType);
      }

      // A readTimeout of zero or less leaves the socket's timeout as it is; it is set before the
      // upgrade so reads during the handshake are bounded too.
      if(this.readTimeout > 0) {
        this.socket.setSoTimeout(this.readTimeout);
      }

      SslSocketUpgrader upgrader = new SslSocketUpgrader(this.socket, this.sslContext);
      // Both path and password are needed; if either is missing the store is skipped without
      // notice and the context's defaults apply.
      if(this.clientKeyStorePath != null && this.clientKeyStorePassword != null) {
        upgrader.loadKeyStore(this.clientKeyStorePath, this.clientKeyStorePassword, this.clientKeyStoreType);
      }

      if(this.trustStorePath != null && this.trustStorePassword != null) {
        upgrader.loadTrustStore(this.trustStorePath, this.trustStorePassword, this.trustStoreType);
      }

      // The returned SSLSocket replaces the plain one and, created with autoClose, closing it in
      // close() also closes the underlying socket.
      this.socket = upgrader.upgradeSocket();
      this.inputStream = this.socket.getInputStream();
      this.outputStream = this.socket.getOutputStream();
      this.fireConnected();
    } catch (Exception e) {
      // The message and cause of the original exception are carried over.
      throw new ConnectionException2(e.getMessage(), e);
    }
  }

  /**
   * If connect never ran, socket is null and the resulting exception is wrapped too;
   * fireDisconnected runs only after a successful close.
   */
  @Override
  public void close() throws ConnectionException2 {
    synchronized(this) {
      try {
        this.socket.close();
        this.fireDisconnected();
      } catch (Exception e) {
        throw new ConnectionException2(e.getMessage(), e);
      }
    }
  }

  /**
   * Applies an extra XOR only to a one-character string.
   */
  private static char[] scrambleToChars(String text) {
    char[] chars = text.toCharArray();
    if(chars.length == 1) {
      chars[0] = (char)(chars[0] ^ '\r');
    }

    return chars;
  }

  /**
   * XORs each character with one of five constants by index modulo 5, in place, and interns the
   * result.
   */
  private static String unscrambleToString(char[] chars) {
    int length = chars.length;

    for(int index = 0; length > index; ++index) {
      chars[index] = (char)(chars[index] ^ (char)(index % 5 == 0?115:(index % 5 == 1?73:(index % 5 == 2?70:(index % 5 == 3?'p':'\r')))));
    }

    return (new String(chars)).intern();
  }
}
