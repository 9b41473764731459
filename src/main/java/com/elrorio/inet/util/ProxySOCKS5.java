package com.elrorio.inet.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * SOCKS version 5 proxy (RFC 1928), with username/password authentication (RFC 1929) when a user is set.
 */
public class ProxySOCKS5 extends Proxy {

  public ProxySOCKS5(String proxyHost, int proxyPort) {
    super(proxyHost, proxyPort);
  }

  protected void handshake(String host, int port) throws IOException {
    OutputStream out = socket.getOutputStream();
    DataInputStream in = new DataInputStream(socket.getInputStream());
    if (user == null) {
      // Greeting: version 5, the number of methods, then the methods themselves. 0 is no
      // authentication and 2 is username/password.
      out.write(new byte[]{5, 1, 0});
    } else {
      out.write(new byte[]{5, 2, 0, 2});
    }
    out.flush();
    if (in.readByte() != 5) {
      throw new IOException("Not a SOCKS5 proxy");
    }
    int method = in.readByte() & 0xff;
    // Sub-negotiation: version 1, then the length-prefixed name and password. The reply is a
    // version byte and a status, where 0 means accepted.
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
    // CONNECT request: version 5, command 1, reserved 0, address type 3 (domain name). Even an IP
    // literal is therefore sent as a name of target.length bytes.
    out.write(new byte[]{5, 1, 0, 3, (byte) target.length});
    out.write(target);
    // Port in network order. write keeps the low 8 bits, so 443 is sent as 0x01, 0xBB.
    out.write(port >> 8);
    out.write(port);
    out.flush();
    // Reply header: version, status, reserved, address type.
    in.readByte();
    int reply = in.readByte();
    in.readByte();
    if (reply != 0) {
      throw new IOException("SOCKS5 proxy could not connect, reply " + reply);
    }
    int type = in.readByte();
    // Skips the bound address and its 2 port bytes. The address is 4 bytes for type 1 (IPv4), 16
    // for type 4 (IPv6), and otherwise a length byte followed by a name.
    int length = type == 1 ? 4 : type == 4 ? 16 : in.readByte() & 0xff;
    in.readFully(new byte[length + 2]);
  }
}
