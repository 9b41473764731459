package com.elrorio.inet.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A proxy server that opens connections to other hosts on behalf of this one: the socket to the proxy
 * is opened here, each kind of proxy does its own handshake on it.
 */
public abstract class Proxy {

  private final String proxyHost;
  private final int proxyPort;
  /**
   * A null user means no authentication is offered.
   */
  protected String user;
  protected String password;
  protected Socket socket;

  protected Proxy(String proxyHost, int proxyPort) {
    this.proxyHost = proxyHost;
    this.proxyPort = proxyPort;
  }

  public void setUserPasswd(String user, String password) {
    this.user = user;
    this.password = password;
  }

  /**
   * Open a connection to the target host through the proxy.
   * @param proxySocket a socket already connected to the proxy, or null to open one
   * @param host target host
   * @param port target port
   * @param timeout connect and handshake timeout in milliseconds, 0 for none
   */
  public void connect(Socket proxySocket, String host, int port, long timeout) throws IOException {
    // A socket passed in is used as is. Like one opened here, it is closed if the handshake fails.
    socket = proxySocket;
    if (socket == null) {
      socket = new Socket();
      // The long timeout is cast to int, and 0 means wait without limit.
      socket.connect(new InetSocketAddress(proxyHost, proxyPort), (int) timeout);
    }
    // Bounds each read during the handshake, so a silent proxy cannot block it forever.
    socket.setSoTimeout((int) timeout);
    try {
      handshake(host, port);
    } catch (IOException e) {
      socket.close();
      throw e;
    }
    // Cleared again so that later reads on the tunnel have no timeout.
    socket.setSoTimeout(0);
  }

  /** Ask the proxy, over the open socket, for a connection to the target host. */
  protected abstract void handshake(String host, int port) throws IOException;

  /**
   * Return the socket that now leads to the target host.
   */
  public Socket getSocket() {
    return socket;
  }
}
