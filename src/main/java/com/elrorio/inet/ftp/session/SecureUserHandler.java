/*
 * AuthTlsHandler variant that accepts a user name only on a TLS control connection.
 * visitConnection first closes any transfer session. On an SSLSocketConnection it then stores the
 * argument under a context attribute and answers 331; otherwise it answers 530 and stores nothing.
 * Everything else, including the upgrade command, comes from AuthTlsHandler.
 */
package com.elrorio.inet.ftp.session;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.NamedArgEvent;
import com.elrorio.inet.util.connection.SSLSocketConnection;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.inet.vfs.CredentialsUpdater;

public class SecureUserHandler extends AuthTlsHandler {

  public SecureUserHandler(CredentialsUpdater credentialsUpdater, VirtualFileStore vfs, SslConfig settings) {
    super(credentialsUpdater, vfs, settings);
  }

  @Override
  public void visitConnection(NamedArgEvent command) {
    ConnectionContext context = command.getConnection();
    closeTransferSession(context);
    // A connection that has not been upgraded is not an SSLSocketConnection, so the user name is
    // accepted only after the TLS upgrade has succeeded.
    if (context.getConnection() instanceof SSLSocketConnection) {
      context.setAttribute(userKey, command.getArgument());
      reportError(context, 331);
    } else {
      reportError(context, 530);
    }
    command.setHandled();
  }

  private static char[] xorChars(String string) {
    char[] chars = string.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 5);
    }
    return chars;
  }

  /**
   * XORs each character in place with a key that cycles every five positions, then interns the
   * result.
   */
  private static String decodeString(char[] chars) {
    for (int index = 0; index < chars.length; index++) {
      char current = chars[index];
      int key;
      switch (index % 5) {
        case 0:
          key = 109;
          break;
        case 1:
          key = 86;
          break;
        case 2:
          key = 74;
          break;
        case 3:
          key = 127;
          break;
        default:
          key = 5;
          break;
      }
      chars[index] = (char) (current ^ key);
    }
    return new String(chars).intern();
  }

  private static final String userKey = decodeString(xorChars(""));
}
