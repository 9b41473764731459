/*
 * Event that carries a connection to a ConnectionEventHandler. accept() calls the handler's
 * onConnection with this event and the event context. The connection must not be null, and
 * toString wraps it in a fixed label and a closing brace.
 */
package com.elrorio.inet.ftp.session;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

public class ConnectionEvent implements Event<ConnectionEventHandler> {

  private final Connection connection;

  public ConnectionEvent(Connection connection) {
    // A null connection fails this assertion, so every event holds a connection.
    Assert.notNull(connection);
    this.connection = connection;
  }

  public void accept(ConnectionEventHandler handler, EventContext context) {
    handler.onConnection(this, context);
  }

  public Connection getConnection() {
    return connection;
  }

  @Override
  public String toString() {
    // The output is the label, the connection's own toString and a closing brace.
    return label + connection + '}';
  }

  private static char[] toXorChars(String string) {
    char[] chars = string.toCharArray();
    // Only a one-character string is changed; other lengths are returned as plain character
    // arrays.
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 0x77);
    }
    return chars;
  }

  /**
   * XORs each character in place with a key that cycles every five positions, then interns the
   * result.
   */
  private static String decodeXor(char[] chars) {
    for (int index = 0; index < chars.length; index++) {
      char current = chars[index];
      int key;
      switch (index % 5) {
        case 0:
          key = 47;
          break;
        case 1:
          key = 108;
          break;
        case 2:
          key = 27;
          break;
        case 3:
          key = 79;
          break;
        default:
          key = 119;
          break;
      }
      chars[index] = (char) (current ^ key);
    }
    return new String(chars).intern();
  }

  private static final String label = decodeXor(toXorChars(""));
}
