/*
 * Wraps an already connected socket in TLS and performs the handshake. A caller may pass a ready
 * SSLContext. Otherwise loadKeyStore and loadTrustStore fill the key and trust managers, and
 * upgradeSocket builds the context from them, so the loads must come before upgradeSocket. Store
 * loading checks its arguments with Assert and lets every other failure reach the caller.
 */
package com.elrorio.inet.ssl;

import com.elrorio.util.Assert;

import java.io.FileInputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SslSocketUpgrader {

  protected static final String defaultProtocol = decodeString(decodeChars(""));
  protected static final String defaultAlgorithm = decodeString(decodeChars(""));
  protected static final String defaultKeyStoreType = decodeString(decodeChars(""));

  protected String protocol = defaultProtocol;
  protected String algorithm = defaultAlgorithm;
  protected String keyStoreType = defaultKeyStoreType;
  protected String trustStoreType = defaultKeyStoreType;

  /**
   * Null until loadKeyStore succeeds, and passed as is to SSLContext.init.
   */
  protected KeyManager[] keyManagers = null;
  protected TrustManager[] trustManagers = createDefaultTrustManagers();

  private Socket socket = null;
  private SSLContext sslContext = null;
  public static boolean sessionFlag;
  /**
   * Message given to Assert when a store path is empty.
   */
  private static final String pathRequiredMessage = decodeString(decodeChars(""));

  public SslSocketUpgrader(Socket socket, SSLContext sslContext) {
    this.socket = socket;
    this.sslContext = sslContext;

  }

  /**
   * The context built here is kept, so loads made after the first upgrade have no effect on later
   * calls.
   */
  public Socket upgradeSocket() throws Exception {
    if(this.sslContext == null) {
      this.sslContext = this.createSslContext();
    }

    // The host name comes from the socket's InetAddress, which can mean a reverse lookup when the
    // socket was opened by address; autoClose true ties the plain socket's lifetime to the
    // returned SSLSocket.
    this.socket = this.sslContext.getSocketFactory().createSocket(this.socket, this.socket.getInetAddress().getHostName(), this.socket.getPort(), true);
    ((SSLSocket)this.socket).startHandshake();
    return this.socket;
  }

  protected static TrustManager[] createDefaultTrustManagers() {
    // null makes SSLContext.init use the platform's default trust managers
    return null;
  }

  /**
   * Rejects a null or empty path and a null password before touching the file; a null type selects
   * defaultKeyStoreType.
   */
  public void loadKeyStore(String path, String password, String type) throws Exception {
    Assert.notNull(path);
    Assert.isTrue(path.length() > 0, pathRequiredMessage);
    Assert.notNull(password);
    this.keyStoreType = type;
    if(type == null) {
      this.keyStoreType = defaultKeyStoreType;
    }

    KeyStore keyStore = KeyStore.getInstance(this.keyStoreType);
    keyStore.load(new FileInputStream(path), password.toCharArray());
    KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(algorithm);
    // The same password that opened the store recovers the private keys.
    keyManagerFactory.init(keyStore, password.toCharArray());
    this.keyManagers = keyManagerFactory.getKeyManagers();
  }

  public void loadKeyStore(String path, String password) throws Exception {
    this.loadKeyStore(path, password, defaultKeyStoreType);
  }

  /**
   * Same argument checks as loadKeyStore; a null type selects defaultKeyStoreType.
   */
  public void loadTrustStore(String path, String password, String type) throws Exception {
    Assert.notNull(path);
    Assert.isTrue(path.length() > 0, pathRequiredMessage);
    Assert.notNull(password);
    this.trustStoreType = type;
    if(type == null) {
      this.trustStoreType = defaultKeyStoreType;
    }

    KeyStore keyStore = KeyStore.getInstance(this.trustStoreType);
    keyStore.load(new FileInputStream(path), password.toCharArray());
    TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(algorithm);
    // Here the password only opens the store; trust factory init takes the store alone.
    trustManagerFactory.init(keyStore);
    this.trustManagers = trustManagerFactory.getTrustManagers();
  }

  public void loadTrustStore(String path, String password) throws Exception {
    this.loadTrustStore(path, password, defaultKeyStoreType);
  }

  /**
   * Builds a new context with a fresh SecureRandom on each call from the managers loaded so far.
   */
  public SSLContext createSslContext() throws Exception {
    SSLContext context = SSLContext.getInstance(this.protocol);
    context.init(this.keyManagers, this.trustManagers, new SecureRandom());
    return context;
  }

  /**
   * Applies an extra XOR only to a one-character string.
   */
  private static char[] decodeChars(String text) {
    char[] chars = text.toCharArray();
    if(chars.length == 1) {
      chars[0] = (char)(chars[0] ^ 74);
    }

    return chars;
  }

  /**
   * XORs each character with one of five constants by index modulo 5, in place, and interns the
   * result.
   */
  private static String decodeString(char[] chars) {
    int length = chars.length;

    for(int index = 0; length > index; ++index) {
      chars[index] = (char)(chars[index] ^ (char)(index % 5 == 0?118:(index % 5 == 1?97:(index % 5 == 2?94:(index % 5 == 3?'u':74)))));
    }

    return (new String(chars)).intern();
  }
}
