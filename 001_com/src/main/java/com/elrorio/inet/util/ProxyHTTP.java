package com.elrorio.inet.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * HTTP proxy: a tunnel opened with the CONNECT method, with basic authentication when a user is set.
 */
public class ProxyHTTP implements Proxy {

  private final String proxyHost;
  private final int proxyPort;
  private String user;
  private String password;
  private Socket socket;

  public ProxyHTTP(String proxyHost, int proxyPort) {
    this.proxyHost = proxyHost;
    this.proxyPort = proxyPort;
  }

  public void setUserPasswd(String user, String password) {
    this.user = user;
    this.password = password;
  }

  public void connect(Socket proxySocket, String host, int port, long timeout) throws IOException {
    socket = proxySocket;
    if (socket == null) {
      socket = new Socket();
      socket.connect(new InetSocketAddress(proxyHost, proxyPort), (int) timeout);
    }
    socket.setSoTimeout((int) timeout);
    StringBuilder request = new StringBuilder();
    request.append("CONNECT ").append(host).append(':').append(port).append(" HTTP/1.0\r\n");
    if (user != null) {
      String credentials = user + ':' + (password == null ? "" : password);
      request.append("Proxy-Authorization: Basic ")
             .append(Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8))).append("\r\n");
    }
    request.append("\r\n");
    OutputStream out = socket.getOutputStream();
    out.write(request.toString().getBytes(StandardCharsets.ISO_8859_1));
    out.flush();

    InputStream in = socket.getInputStream();
    String status = readLine(in);
    String line;
    do {
      line = readLine(in);
    } while (line.length() > 0);
    String[] parts = status.split(" ");
    if (parts.length < 2 || !parts[1].startsWith("2")) {
      socket.close();
      throw new IOException("Proxy refused the connection: " + status);
    }
    socket.setSoTimeout(0);
  }

  public Socket getSocket() {
    return socket;
  }

  private static String readLine(InputStream in) throws IOException {
    StringBuilder line = new StringBuilder();
    int c;
    while ((c = in.read()) != '\n') {
      if (c == -1) {
        throw new IOException("Proxy closed the connection");
      }
      if (c != '\r') {
        line.append((char) c);
      }
    }
    return line.toString();
  }
}
