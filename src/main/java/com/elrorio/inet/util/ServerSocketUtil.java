package com.elrorio.inet.util;

import javax.net.ServerSocketFactory;
import java.io.IOException;
import java.net.ServerSocket;

/**
 * Opens listening sockets on the first free port of a range.
 */
public final class ServerSocketUtil {

  private ServerSocketUtil() {
  }

  public static ServerSocket createServerSocket(int beginPort, int endPort) throws IOException {
    return createServerSocket(ServerSocketFactory.getDefault(), beginPort, endPort);
  }

  /**
   * Listen on the first port of [beginPort, endPort] that is free; a range starting at 0 takes any free port.
   * @throws IOException if every port of the range is taken
   */
  public static ServerSocket createServerSocket(ServerSocketFactory factory, int beginPort, int endPort) throws IOException {
    // Port 0 asks the system for any free port, whatever endPort is.
    if (beginPort <= 0) {
      return factory.createServerSocket(0);
    }
    IOException last = null;
    // An endPort below beginPort still tries beginPort once.
    for (int port = beginPort; port <= Math.max(beginPort, endPort); port++) {
      try {
        return factory.createServerSocket(port);
      } catch (IOException e) {
        last = e;
      }
    }
    // Rethrows the failure from the last port tried.
    throw last;
  }
}
