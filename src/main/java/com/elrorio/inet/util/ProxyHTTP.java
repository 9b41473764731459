package com.elrorio.inet.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * HTTP proxy: a tunnel opened with the CONNECT method, with basic authentication when a user is set.
 */
public class ProxyHTTP extends Proxy {

  public ProxyHTTP(String proxyHost, int proxyPort) {
    super(proxyHost, proxyPort);
  }

  protected void handshake(String host, int port) throws IOException {
    StringBuilder request = new StringBuilder();
    request.append("CONNECT ").append(host).append(':').append(port).append(" HTTP/1.0\r\n");
    if (user != null) {
      // A null password is sent as empty. The credentials are UTF-8 encoded, then Base64, as basic
      // authentication requires.
      String credentials = user + ':' + (password == null ? "" : password);
      request.append("Proxy-Authorization: Basic ")
             .append(Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8))).append("\r\n");
    }
    request.append("\r\n");
    OutputStream out = socket.getOutputStream();
    // The request line and headers are sent as ISO-8859-1, one byte per char.
    out.write(request.toString().getBytes(StandardCharsets.ISO_8859_1));
    out.flush();

    InputStream in = socket.getInputStream();
    String status = readLine(in);
    String line;
    // Consumes the response headers up to the blank line, so the next byte read belongs to the
    // target host.
    do {
      line = readLine(in);
    } while (line.length() > 0);
    // Any 2xx status counts as success: "HTTP/1.0 200 Connection established" splits into parts[1]
    // = "200".
    String[] parts = status.split(" ");
    if (parts.length < 2 || !parts[1].startsWith("2")) {
      throw new IOException("Proxy refused the connection: " + status);
    }
  }

  /**
   * Reads one line up to LF and drops every CR. End of stream before the LF throws.
   */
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
