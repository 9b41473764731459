/*
 * Turns connection-level events into user connect and disconnect events on a shared EventContext.
 * handle(ProtocolEvent) binds this object for NamedEvent and RequestEvent and attaches it for
 * SessionEvent and ConnectionEvent on the connection's context. A NamedEvent fires a
 * UserConnectEvent carrying the event's name. A RequestEvent fires a UserDisconnectEvent carrying
 * a connection attribute as text. Session and connection events are posted unchanged to the shared
 * context.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.ResponseEventHandler;
import com.elrorio.inet.ResponseEventHandler2;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.NamedEvent;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.TransferEventHandler;
import com.elrorio.inet.ftp.session.ConnectionEvent;
import com.elrorio.inet.ftp.session.ConnectionEventHandler;
import com.elrorio.inet.ftp.session.SessionEvent;
import com.elrorio.inet.ftp.session.SessionEventHandler;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class UserEventListener implements TransferEventHandler, ResponseEventHandler2, ResponseEventHandler, SessionEventHandler, ConnectionEventHandler {

  /**
   * Shared target for fired and reposted events; the per-call contexts passed to onSession and
   * onConnection are not used.
   */
  private final EventContext eventContext;


  public UserEventListener(EventContext eventContext) {
    Assert.notNull(eventContext);
    this.eventContext = eventContext;
  }


  public void handle(ProtocolEvent event) {
    ConnectionContext connectionContext = event.getState();
    // Named and request events are registered through bind, and session and connection events
    // through attach, which takes its arguments in the opposite order.
    connectionContext.bind(NamedEvent.class, this);
    connectionContext.bind(RequestEvent.class, this);
    connectionContext.attach(this, SessionEvent.class);
    connectionContext.attach(this, ConnectionEvent.class);
  }

  public void handle(NamedEvent event) {
    ConnectionContext connectionContext = event.getConnectionContext();
    UserConnectEvent connectEvent = new UserConnectEvent(eventContext, connectionContext.getConnection(), event.getName());
    connectEvent.fire();
  }

  public void handle(RequestEvent event) {
    ConnectionContext connectionContext = event.getConnectionContext();
    // The attribute stored under attributeKey becomes the last argument of the event, as its
    // toString text, or as an empty string when it is absent.
    Object attribute = connectionContext.getAttribute(attributeKey);
    UserDisconnectEvent disconnectEvent = new UserDisconnectEvent(eventContext, connectionContext.getConnection(), "", attribute != null ? attribute.toString() : "");
    disconnectEvent.fire();
  }

  public void onSession(SessionEvent event, EventContext eventContext) {
    // The field is used instead of the parameter with the same name, so events always reach the
    // shared context.
    this.eventContext.post(event);
  }

  public void onConnection(ConnectionEvent event, EventContext eventContext) {
    this.eventContext.post(event);
  }


  @Override
  public int hashCode() {
    // Keeps the identity-based hash from Object.
    return super.hashCode();
  }

  private static char[] toXorChars(String str) {
    char[] chx = str.toCharArray();
    if (chx.length == 1)
      chx[0] ^= 105;
    return chx;
  }

  // Decodes the obfuscated string constant.
  private static String xorDecode(char[] chx) {
    // Each char is XORed with a key chosen by its index modulo 5, so the five keys repeat in a
    // cycle; the result is interned.
    for (int i = 0; i < chx.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 112;
          break;
        case 1:
          key = 20;
          break;
        case 2:
          key = 31;
          break;
        case 3:
          key = 22;
          break;
        default:
          key = 105;
          break;
      }
      chx[i] = (char)(chx[i] ^ key);
    }
    return new String(chx).intern();
  }

  /**
   * Key under which handle(RequestEvent) looks up the connection attribute reported in each
   * disconnect event.
   */
  private static final String attributeKey = xorDecode(toXorChars(""));
}
