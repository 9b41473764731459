package com.elrorio.inet.util;

import java.io.IOException;
import java.net.Socket;

/**
 * A proxy server that opens connections to other hosts on behalf of this one.
 */
public interface Proxy {

  /**
   * Open a connection to the target host through the proxy.
   * @param proxySocket a socket already connected to the proxy, or null to open one
   * @param host target host
   * @param port target port
   * @param timeout connect and handshake timeout in milliseconds, 0 for none
   */
  void connect(Socket proxySocket, String host, int port, long timeout) throws IOException;

  /**
   * Return the socket that now leads to the target host.
   */
  Socket getSocket();
}
