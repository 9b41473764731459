/*
 * Starts an FTP control session in plain text and upgrades it to TLS when the client asks.
 * handle() runs when a connection arrives: it posts the remote address, applies the timeout, sets
 * up the session context and sends the welcome. It turns a rejection, a failure or any other
 * throwable into a 421 reply and a disconnect. visit(ArgumentCommand) is the upgrade step: it
 * issues 234 on the plain connection, then blocks in the handshake, swaps the TLS connection into
 * the context and marks the session secure. registerCommands and bindEvents add the argument codec
 * and route ArgumentCommand events here, on top of the inherited setup.
 */
package com.elrorio.inet.ftp.session;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.RequestFailure;
import com.elrorio.inet.RequestRejection;
import com.elrorio.inet.ftp.ArgumentCommand;
import com.elrorio.inet.ftp.ValueCommandCodec;
import com.elrorio.inet.ftp.ValueCommandHandler;
import com.elrorio.inet.ftp.reply.ReplyCodec;
import com.elrorio.inet.SimpleEvent;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.inet.vfs.CredentialsUpdater;

import java.util.logging.Level;

public class AuthTlsHandler extends SecureFtpHandler implements ValueCommandHandler {

  public AuthTlsHandler(CredentialsUpdater credentialsUpdater, VirtualFileStore vfs, SslConfig settings) {
    super(credentialsUpdater, vfs, settings);
  }

  @Override
  public void handle(SimpleEvent event) {
    ConnectionContext context = event.getConnection();
    try {
      postRemoteAddress(context);
      context.getConnection().setTimeout(timeoutMillis);
      setOperationContext(context);
      sendWelcome(context);
    } catch (RequestRejection rejection) {
      // Rejection and failure both store the exception message under the same attribute key; they
      // differ only in which message key supplies the 421 text.
      context.setAttribute(messages[3], rejection.getMessage());
      sendReply(context, 421, getMessage(context, messages[4]));
      context.disconnect();
    } catch (RequestFailure ex) {
      context.setAttribute(messages[3], ex.getMessage());
      sendReply(context, 421, getMessage(context, messages[2]));
      context.disconnect();
    } catch (Throwable th) {
      // The throwable is logged only at FINE, and the client gets a bare 421.
      logFailure(th);
      reportError(context, 421);
      context.disconnect();
    } finally {
      // Marking the event handled in finally covers every path, including the ones that
      // disconnected.
      event.setHandled();
    }
  }

  public void visit(ArgumentCommand command) {
    ConnectionContext context = command.getConnection();
    String parameter = command.getArgument();
    Connection connection = context.getConnection();
    // A connection that is not a SocketConnection, or an argument matching neither accepted value,
    // gets 534; a null argument also lands here because equalsIgnoreCase(null) is false.
    if (!(connection instanceof SocketConnection)
        || !(messages[0].equalsIgnoreCase(parameter) || messages[1].equalsIgnoreCase(parameter))) {
      reportError(context, 534);
      command.setHandled();
    } else {
      closeTransferSession(context);
      // The 234 goes out over the plain connection before the handshake begins, so the client can
      // read it before switching to TLS.
      reportError(context, 234);
      SessionContext session = getOperationContext(context);
      try {
        // wrapSocket uses server mode, applies needClientAuth and does not shut down SSL; it
        // returns only after the handshake, so secureMode is set only on success.
        context.setConnection(wrapSocket(context, connection, false, needClientAuth, false));
        session.secureMode = true;
      } catch (Throwable e) {
        // On any wrapping or handshake failure, setConnection never ran, so the context still
        // holds the original connection when it is disconnected.
        reportError(context, 421);
        context.disconnect();
      } finally {
        command.setHandled();
      }
    }
  }

  @Override
  protected void registerCommands(ConnectionContext context) {
    super.registerCommands(context);
    // Adds the shared ValueCommandCodec to the codecs the parent registers.
    addTransfers(context, new ReplyCodec[]{sessionHandler});
  }

  @Override
  protected void bindEvents(ConnectionContext context) {
    super.bindEvents(context);
    // ArgumentCommand events on this connection reach visit(ArgumentCommand).
    context.bind(ArgumentCommand.class, this);
  }

  private void logFailure(Throwable th) {
    if (!logger.isLoggable(Level.FINE)) {
      return;
    }
    logger.log(Level.FINE, messages[5], th);
  }

  /**
   * Only a one-character string is changed here; strings of any other length pass through
   * unchanged.
   */
  private static char[] xorChars(String string) {
    char[] chars = string.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 0xf);
    }
    return chars;
  }

  /**
   * XORs each character in place with a key that cycles every five positions, then interns the
   * result so equal inputs share one String instance.
   */
  private static String decodeString(char[] chars) {
    for (int index = 0; index < chars.length; index++) {
      char current = chars[index];
      int key;
      switch (index % 5) {
        case 0:
          key = 119;
          break;
        case 1:
          key = 103;
          break;
        case 2:
          key = 77;
          break;
        case 3:
          key = 125;
          break;
        default:
          key = 15;
          break;
      }
      chars[index] = (char) (current ^ key);
    }
    return new String(chars).intern();
  }

  static {
    // One codec instance is shared by every instance of this class and of its subclasses.
    sessionHandler = new ValueCommandCodec();
  }

  protected static final ReplyCodec sessionHandler;

  /**
   * By use: entries 0 and 1 are the accepted upgrade arguments, 2 and 4 are message keys for 421
   * replies, 3 is the attribute key for the failure text and 5 is the log message.
   */
  private static final String[] messages = {decodeString(xorChars("")), decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars(""))};
}
