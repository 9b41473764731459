package com.elrorio.inet.socket;

import java.util.EventListener;

/**
 * Interface implemented by clients handling <code>ProxiedSocket</code> connected and disconnected notifications.
 *
 * @see ProxiedSocket
 * @see ConnectedEvent
 * @see DisconnectedEvent
 */
public interface ConnectionListener extends EventListener {

  /**
   * Fired when socket connected.
   *
   * @param e ConnectedEvent data
   */
  void onConnected(ConnectedEvent e);

  /**
   * Fired when socket disconnected.
   *
   * @param e DisconnectedEvent data
   */
  void onDisconnected(DisconnectedEvent e);
}
