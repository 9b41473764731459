/*
 * Opens an SMTP session over either an SSL socket created up front (security mode 0) or a plain
 * socket upgraded to SSL after an extra command (mode 1), optionally through a proxy.
 * connectToServer builds the connection, wraps its streams in the inherited reader and output,
 * reads the server greeting, sends a greeting with the local host name, and in mode 1 repeats that
 * greeting on the upgraded streams. The setters only store values, so they must be called before
 * connectToServer to take effect. disconnectFromServer sends a closing command, closes the socket
 * and notifies listeners.
 */
package com.elrorio.inet.smtp;

import com.elrorio.inet.client.ClientException;
import com.elrorio.inet.smtpclient.BaseSmtpClient;
import com.elrorio.inet.socket.ProxiedSocket;
import com.elrorio.inet.ssl.SslClient;
import com.elrorio.inet.ssl.SslSocketUpgrader;
import com.elrorio.util.event.AbstractEvent;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;

/**
 * Simple Mail Transfer Protocol client that secures its connection with SSL, either
 * right after connecting or by upgrading the plain socket later on.
 */
public class SmtpClient extends BaseSmtpClient {

  private ProxiedSocket connection = null;
  private SSLContext sslContext = null;

  private String loginUsername = null;
  private String loginPassword = null;
  private String loginRealm = null;

  private String proxyLoginUsername = null;
  private String proxyLoginPassword = null;
  private String proxyLoginRealm = null;

  private static final int DEFAULT_PROXY_PORT = 1080;
  private static final String DEFAULT_PROXY_TYPE = unscrambleToString(scrambleToChars(""));

  private String proxyHost = null;
  private int proxyPort = DEFAULT_PROXY_PORT;
  private String proxyUser = null;
  private String proxyPassword = null;
  private String proxyType = DEFAULT_PROXY_TYPE;

  /**
   * Compared against the literals 0 and 1 in connectToServer; any other value opens a plain socket
   * and skips the upgrade.
   */
  private int securityMode = 0;

  public static final int SSL_MODE = 0;
  public static final int STARTTLS_MODE = 1;
  /**
   * Six command and fallback texts built once in the static block; connectToServer and
   * disconnectFromServer read indexes 0 to 5.
   */
  private static final String strings[];

  public static final int DEFAULT_PORT = 465;
  public static boolean checkFlag;

  public SmtpClient(String host) {
    this(host, DEFAULT_PORT);
  }

  public SmtpClient(String host, int port) {
    super(host);
    // When checkFlag is set, construction inverts the shared AbstractEvent.flipped switch.
    boolean flag = checkFlag;
    setPort(port);
    if(flag)
      AbstractEvent.flipped = !AbstractEvent.flipped;
  }

  public void setLogin(String username, String password) {
    this.loginUsername = username;
    this.loginPassword = password;
  }

  public void setLoginWithRealm(String username, String password, String realm) {
    this.loginUsername = username;
    this.loginPassword = password;
    this.loginRealm = realm;
  }

  public void setSecurityMode(int mode) {
    this.securityMode = mode;
  }

  public int getSecurityMode() {
    return this.securityMode;
  }

  public void setSslContext(SSLContext sslContext) {
    this.sslContext = sslContext;
  }

  public void setProxyLogin(String username, String password) {
    this.proxyLoginUsername = username;
    this.proxyLoginPassword = password;
  }

  public void setProxyLoginWithRealm(String username, String password, String realm) {
    this.proxyLoginUsername = username;
    this.proxyLoginPassword = password;
    this.proxyLoginRealm = realm;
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

  @Override
  public void resetProxySettings() {
    // Restores the defaults: no proxy host, so connectToServer skips proxy setup, and port 1080.
    setProxyCredentials(null, null);
    setProxyAddress(null, DEFAULT_PROXY_PORT);
    setProxyType(DEFAULT_PROXY_TYPE);
  }

  @Override
  public void connectToServer() throws ClientException {
    boolean flag = checkFlag;
    try {
      open: {
        if(securityMode == 0) {
          connection = new SslClient(host, port, timeout, sslContext);
          // Proxy settings reach the socket only when proxyHost is set.
          if(proxyHost != null) {
            connection.setProxyAddress(proxyHost, proxyPort);
            connection.setProxyCredentials(proxyUser, proxyPassword);
            connection.setProxyType(proxyType);
          }
          // The proxy login fields go to setTrustStore and the login fields to setClientKeyStore,
          // each only when both name and password are non-null.
          if(proxyLoginUsername != null && proxyLoginPassword != null)
            ((SslClient)connection).setTrustStore(proxyLoginUsername, proxyLoginPassword, proxyLoginRealm);
          if(loginUsername != null && loginPassword != null)
            ((SslClient)connection).setClientKeyStore(loginUsername, loginPassword, loginRealm);
          connection.setReadTimeout(readTimeout);
          ((SslClient)connection).connect();
          // Unless checkFlag was set, leaving the labelled block here skips the plain-socket path
          // below.
          if(!flag)
            break open;
        }
        connection = new ProxiedSocket(host, port, timeout);
        if(proxyHost != null) {
          connection.setProxyAddress(proxyHost, proxyPort);
          connection.setProxyCredentials(proxyUser, proxyPassword);
          connection.setProxyType(proxyType);
        }
        connection.setReadTimeout(readTimeout);
        connection.connect();
      }

      // strings[4] names the character set used to decode server responses.
      reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), strings[4]));
      output = new BufferedOutputStream(connection.getOutputStream());
      fireConnected(host);
      readResponse();

      // A non-blank localHostName wins; otherwise the machine's host name is looked up, and
      // strings[3] is used if that lookup fails.
      String name = null;
      if(localHostName != null && localHostName.trim().length() > 0) {
        name = localHostName;
      } else {
          try {
              name = InetAddress.getLocalHost().getHostName();
          } catch(UnknownHostException ex) {
              name = strings[3];
          }
      }
      // falls back to the alternative greeting when the first one is rejected
      try {
          writeLine(output, strings[2] + name);
          readResponse();
      } catch(Exception ex) {
          writeLine(output, strings[1] + name);
          readResponse();
      }
      // The upgrade wraps the existing TCP socket and attachSocket swaps in its streams, so reader
      // and output must be rebuilt before the greeting is sent again on the secured channel.
      if(securityMode == 1) {
        issueCommand(strings[0]);
        SslSocketUpgrader upgrader = new SslSocketUpgrader(connection.getSocket(), sslContext);
        if(proxyLoginUsername != null && proxyLoginPassword != null)
          upgrader.loadTrustStore(proxyLoginUsername, proxyLoginPassword, proxyLoginRealm);
        if(loginUsername != null && loginPassword != null)
          upgrader.loadKeyStore(loginUsername, loginPassword, loginRealm);
        connection.attachSocket(upgrader.upgradeSocket());
        reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), strings[4]));
        output = new BufferedOutputStream(connection.getOutputStream());
        writeLine(output, strings[2] + name);
        readResponse();
      }

    } catch(Exception e) {
        // Any failure in connecting, greeting or upgrading is printed and rethrown as a
        // ClientException carrying the original cause.
        e.printStackTrace();
        throw new ClientException(e.getMessage(), e);
    }
      // checkFlag becomes the inverse of its value at entry when AbstractEvent.flipped is set.
      if(AbstractEvent.flipped)
        checkFlag = !flag;
  }

  @Override
  public void disconnectFromServer() throws ClientException {
    synchronized(this) {
      try {
          // A null output means no open session, so a second call or a call before connecting
          // sends nothing but still fires the disconnected event.
          if(output != null) {
              writeLine(output, strings[5]);
              readResponse();
              connection.close();
              output = null;
              reader = null;
              response = null;
          }
      } catch(Exception e) {
          throw new ClientException(e.getMessage(), e);
      }
    }
    fireDisconnected(host);
  }

  /**
   * Alters only a one-character input; longer or empty input comes back as its own characters.
   */
  private static char[] scrambleToChars(String s) {
      char chars[] = s.toCharArray();
      if(chars.length == 1)
          chars[0] = (char)(chars[0] ^ 127);
      return chars;
  }

  /**
   * Applies a repeating cycle of five XOR keys chosen by position and interns the result, so equal
   * outputs share one String instance.
   */
  private static String unscrambleToString(char chars[]) {
      for(int i = 0; i < chars.length; i++) {
          char tmp = chars[i];
          switch (i % 5) {
          case 0:
              tmp = (char)(tmp ^ 93);
              break;
          case 1:
              tmp = (char)(tmp ^ 93);
              break;
          case 2:
              tmp = (char)(tmp ^ 66);
              break;
          case 3:
              tmp = (char)(tmp ^ 105);
              break;
          default:
              tmp = (char)(tmp ^ 127);
              break;
          }
          chars[i] = tmp;
      }

      return (new String(chars)).intern();
  }

  static {
      // Runs once at class load and fills the shared strings table read by every connect and
      // disconnect.
      String hex[] = new String[6];
      hex[0] = unscrambleToString(scrambleToChars(""));
      hex[1] = unscrambleToString(scrambleToChars(""));
      hex[2] = unscrambleToString(scrambleToChars(""));
      hex[3] = unscrambleToString(scrambleToChars(""));
      hex[4] = unscrambleToString(scrambleToChars(""));
      hex[5] = unscrambleToString(scrambleToChars(""));
      strings = hex;
  }
}
