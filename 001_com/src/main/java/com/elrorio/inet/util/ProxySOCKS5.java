package com.elrorio.inet.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * SOCKS version 5 proxy (RFC 1928), with username/password authentication (RFC 1929) when a user is set.
 */
public class ProxySOCKS5 implements Proxy {

  private final String proxyHost;
  private final int proxyPort;
  private String user;
  private String password;
  private Socket socket;

  public ProxySOCKS5(String proxyHost, int proxyPort) {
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
    try {
      handshake(host, port);
    } catch (IOException e) {
      socket.close();
      throw e;
    }
    socket.setSoTimeout(0);
  }

  private void handshake(String host, int port) throws IOException {
    OutputStream out = socket.getOutputStream();
    DataInputStream in = new DataInputStream(socket.getInputStream());
    if (user == null) {
      out.write(new byte[]{5, 1, 0});
    } else {
      out.write(new byte[]{5, 2, 0, 2});
    }
    out.flush();
    if (in.readByte() != 5) {
      throw new IOException("Not a SOCKS5 proxy");
    }
    int method = in.readByte() & 0xff;
    if (method == 2 && user != null) {
      byte[] name = user.getBytes(StandardCharsets.UTF_8);
      byte[] secret = (password == null ? "" : password).getBytes(StandardCharsets.UTF_8);
      out.write(1);
      out.write(name.length);
      out.write(name);
      out.write(secret.length);
      out.write(secret);
      out.flush();
      in.readByte();
      if (in.readByte() != 0) {
        throw new IOException("SOCKS5 proxy refused the credentials");
      }
    } else if (method != 0) {
      throw new IOException("SOCKS5 proxy accepts none of the offered authentication methods");
    }
    byte[] target = host.getBytes(StandardCharsets.ISO_8859_1);
    out.write(new byte[]{5, 1, 0, 3, (byte) target.length});
    out.write(target);
    out.write(port >> 8);
    out.write(port);
    out.flush();
    in.readByte();
    int reply = in.readByte();
    in.readByte();
    if (reply != 0) {
      throw new IOException("SOCKS5 proxy could not connect, reply " + reply);
    }
    int type = in.readByte();
    int length = type == 1 ? 4 : type == 4 ? 16 : in.readByte() & 0xff;
    in.readFully(new byte[length + 2]);
  }

  public Socket getSocket() {
    return socket;
  }
}
