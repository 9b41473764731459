/*
 * wrapSocket installs one listener on each TLS socket it creates. Because the flag belongs to the
 * instance, each wrapped connection counts its own handshakes.
 */
package com.elrorio.inet.ftp.session;

import com.elrorio.inet.util.connection.SSLSocketConnection;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;

public class HandshakeListener implements HandshakeCompletedListener {

  private final SSLSocketConnection socket;

  /**
   * Set by the first completed handshake and never cleared.
   */
  private boolean handshakeDone;

  public HandshakeListener(SSLSocketConnection socket) {
    this.socket = socket;
    handshakeDone = false;
  }

  // Any handshake after the first one closes the connection.
  public void handshakeCompleted(HandshakeCompletedEvent e) {
    if (handshakeDone) {
      socket.close();
    } else {
      handshakeDone = true;
    }
  }
}
