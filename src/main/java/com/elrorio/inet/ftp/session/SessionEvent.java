/*
 * Event posted by openDataChannel when a data connection opens. It carries the connection, the
 * login, the source type and the command argument to a SessionEventHandler through accept(). All
 * four values are asserted non-null at construction, so posters must supply an empty login rather
 * than null.
 */
package com.elrorio.inet.ftp.session;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

public class SessionEvent implements Event<SessionEventHandler> {

  private final Connection connection;

  private final String login;

  /**
   * Holds the ConnectionType that the poster takes from the result event's source.
   */
  private final ConnectionType context;

  private final String argument;

  public SessionEvent(Connection connection, String login, ConnectionType context, String argument) {
    Assert.notNull(connection);
    this.connection = connection;
    Assert.notNull(login);
    this.login = login;
    Assert.notNull(context);
    this.context = context;
    Assert.notNull(argument);
    this.argument = argument;
  }

  public void accept(SessionEventHandler handler, EventContext context) {
    handler.onSession(this, context);
  }

  public Connection getConnection() {
    return connection;
  }

  public String getLogin() {
    return login;
  }

  public ConnectionType getContext() {
    return context;
  }

  public String getArgument() {
    return argument;
  }

  @Override
  public String toString() {
    // The output order is label 3, connection, label 2, login, label 0, context, label 1,
    // argument, then a closing brace, with a single quote after the login and after the argument.
    StringBuilder sb = new StringBuilder();
    sb.append(labels[3]);
    sb.append(connection);
    sb.append(labels[2]);
    sb.append(login);
    sb.append('\'');
    sb.append(labels[0]);
    sb.append(context);
    sb.append(labels[1]);
    sb.append(argument);
    sb.append('\'');
    sb.append('}');
    return sb.toString();
  }

  private static char[] toXorChars(String string) {
    char[] chars = string.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 0x22);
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
          key = 125;
          break;
        case 1:
          key = 120;
          break;
        case 2:
          key = 49;
          break;
        case 3:
          key = 63;
          break;
        default:
          key = 34;
          break;
      }
      chars[index] = (char) (current ^ key);
    }
    return new String(chars).intern();
  }

  private static final String[] labels = new String[]{decodeXor(toXorChars("")),
      decodeXor(toXorChars("")), decodeXor(toXorChars("")),
      decodeXor(toXorChars(""))};
}
