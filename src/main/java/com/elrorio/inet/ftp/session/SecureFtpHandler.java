/*
 * FTP session handler that runs the control channel over TLS from the first byte and handles
 * commands that change protection. The constructor copies key material, client-auth and shutdown
 * flags and the allowed cipher list from SslConfig, and asserts a key, certificates and at least
 * one suite. handle() wraps the socket before the welcome goes out, marks the session secure and
 * sets its trusted flag from protectData. wrapSocket is the shared path for control and data
 * sockets: it builds a socket factory, limits ciphers to the configured set and blocks in the
 * handshake. openDataChannel wraps a data connection only while the session's trusted flag is set.
 */
package com.elrorio.inet.ftp.session;

import com.elrorio.inet.KeyMapsEvent;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.RequestFailure;
import com.elrorio.inet.RequestRejection;
import com.elrorio.inet.SimpleEvent;
import com.elrorio.inet.ftp.CodecEvent;
import com.elrorio.inet.ftp.DataConnector;
import com.elrorio.inet.ftp.DataConnectorEvent;
import com.elrorio.inet.ftp.EmptyArgCommand;
import com.elrorio.inet.ftp.EmptyArgCommandHandler;
import com.elrorio.inet.ftp.FtpTransferTask;
import com.elrorio.inet.ftp.IntArgCommand;
import com.elrorio.inet.ftp.IntArgCommandHandler;
import com.elrorio.inet.ftp.IntCommandSerializer;
import com.elrorio.inet.ftp.NameEntryFormat;
import com.elrorio.inet.ftp.NameEntryHandler;
import com.elrorio.inet.ftp.NoArgSerializer;
import com.elrorio.inet.ftp.OptionalPathEntryFormat;
import com.elrorio.inet.ftp.ParameterCommand;
import com.elrorio.inet.ftp.PathEntry;
import com.elrorio.inet.ftp.PathEntryHandler;
import com.elrorio.inet.ftp.ResultEvent;
import com.elrorio.inet.ftp.reply.DataTransferMode;
import com.elrorio.inet.ftp.reply.ReplyCodec;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.SSLSocketConnection;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.inet.vfs.CredentialsUpdater;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.ArrayIterator;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.net.ssl.SSLContextTools;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SecureFtpHandler extends FtpSessionHandler implements EmptyArgCommandHandler, IntArgCommandHandler, NameEntryHandler, PathEntryHandler {

  protected final PrivateKey privateKey;

  protected final Certificate[] certificates;

  /**
   * Passed to setShutdownSSL when the control channel falls back to plain text.
   */
  protected final boolean shutdownSsl;

  /**
   * Passed as the shutdown flag when data connections are wrapped.
   */
  protected final boolean shutdownSslOnClose;

  /**
   * Used as the need-client-auth setting when the control connection is wrapped.
   */
  protected final boolean needClientAuth;

  /**
   * Passed as the client-auth argument when data connections are wrapped.
   */
  protected final boolean wantClientAuth;

  protected final boolean protectData;

  /**
   * The allowed suites, matched case-insensitively against what each socket supports.
   */
  protected final List<String> cipherSuites;

  public SecureFtpHandler(CredentialsUpdater credentialsUpdater, VirtualFileStore vfs, SslConfig settings) {
    super(credentialsUpdater, vfs, settings);
    privateKey = settings.getPrivateKey();
    Assert.notNull(privateKey);
    certificates = settings.getCertificates();
    Assert.notNull(certificates);
    shutdownSsl = settings.isShutdownSsl();
    shutdownSslOnClose = settings.isShutdownSslOnClose();
    needClientAuth = settings.isNeedClientAuth();
    wantClientAuth = settings.isWantClientAuth();
    protectData = settings.isProtectData();
    cipherSuites = CollectionTools.list(settings.getCipherSuites());
    // An empty configured suite list fails here, so a handler is never built with nothing to
    // enable.
    Assert.greaterOrEqual(cipherSuites.size(), 1L, messages2[6]);
  }

  @Override
  public void handle(SimpleEvent event) {
    ConnectionContext context = event.getConnection();
    try {
      postRemoteAddress(context);
      // The handshake runs before any reply, so the welcome is sent encrypted; setTimeout then
      // applies to the wrapped connection, because setConnection has already replaced the plain
      // one.
      context.setConnection(wrapSocket(context, context.getConnection(), false, needClientAuth, false));
      context.getConnection().setTimeout(timeoutMillis);
      setOperationContext(context);
      SessionContext session = getOperationContext(context);
      session.secureMode = true;
      // openDataChannel wraps data sockets only while this flag is true, so protectData sets
      // whether data is protected by default.
      session.trusted = protectData;
      sendWelcome(context);
    } catch (RequestRejection rejection) {
      context.setAttribute(messages2[5], rejection.getMessage());
      sendReply(context, 421, getMessage(context, messages2[4]));
      context.disconnect();
    } catch (RequestFailure ex) {
      context.setAttribute(messages2[5], ex.getMessage());
      sendReply(context, 421, getMessage(context, messages2[3]));
      context.disconnect();
    } catch (Throwable th) {
      // Unexpected throwables are logged only at FINE, and the client gets a bare 421.
      logFailure2(th);
      reportError(context, 421);
      context.disconnect();
    } finally {
      event.setHandled();
    }
  }

  /**
   * Returns the control channel to plain text when it is currently TLS, and answers 534 otherwise
   * with no state change.
   */
  public void visit(EmptyArgCommand command) {
    ConnectionContext context = command.getConnection();
    Connection connection = context.getConnection();
    SessionContext session = getOperationContext(context);
    if (connection instanceof SSLSocketConnection) {
      // The 200 is sent while the connection is still TLS, before the swap.
      reportError(context, 200);
      SSLSocketConnection ssl = (SSLSocketConnection) connection;
      ssl.setShutdownSSL(shutdownSsl);
      // The plain connection is installed before the SSL wrapper is closed, so the context never
      // holds the closed wrapper.
      context.setConnection(ssl.toSocketConnection());
      ssl.close();
      session.secureMode = false;
    } else {
      reportError(context, 534);
    }
    command.setHandled();
  }

  public void visit(IntArgCommand command) {
    ConnectionContext context = command.getConnection();
    int value = command.getValue();
    // Only 0 is stored, as a Long under offsetKey, with a coded 200. Any other value, for example
    // 512, stores nothing and gets a 200 with a fixed message.
    if (value == 0) {
      context.setAttribute(offsetKey, new Long(value));
      reportError(context, 200);
    } else {
      sendReply(context, 200, messages2[12]);
    }
    command.setHandled();
  }

  public void visit(ParameterCommand command) {
    ConnectionContext context = command.getConnection();
    String argument = command.getArgument();
    SessionContext session = getOperationContext(context);
    if ("".equalsIgnoreCase(argument)) {
      session.trusted = true;
      reportError(context, 200);
    } else if ("".equalsIgnoreCase(argument)) {
      if (protectData) {
        reportError(context, 534);
      } else {
        session.trusted = false;
        reportError(context, 200);
      }
    } else {
      reportError(context, 536);
    }
    command.setHandled();
  }

  /**
   * Keeps a per-connection flag under protectedKey: one argument sets it to TRUE, another removes
   * it, and anything else, null included, only reports the current state. openDataChannel reads
   * this flag to pick client mode when it wraps data sockets.
   */
  public void visit(PathEntry command) {
    ConnectionContext context = command.getConnection();
    String path = command.getPath();
    if (messages2[8].equalsIgnoreCase(path)) {
      context.setAttribute(protectedKey, Boolean.TRUE);
      sendReply(context, 200, messages2[9]);
    } else if (messages2[10].equalsIgnoreCase(path)) {
      context.removeAttribute(protectedKey);
      sendReply(context, 200, messages2[7]);
    } else {
      sendReply(context, 200, context.getAttribute(protectedKey) != null ? messages2[9] : messages2[7]);
    }
    command.setHandled();
  }

  @Override
  protected void registerCommands(ConnectionContext context) {
    super.registerCommands(context);
    // Registers the four codecs from the static handlers array after the parent's registrations.
    addTransfers(context, handlers);
  }

  @Override
  protected void bindEvents(ConnectionContext context) {
    super.bindEvents(context);
    // Each bound event type reaches the matching visit overload in this class.
    context.bind(EmptyArgCommand.class, this);
    context.bind(IntArgCommand.class, this);
    context.bind(ParameterCommand.class, this);
    context.bind(PathEntry.class, this);
  }

  /**
   * socketConnection must be a SocketConnection, otherwise the cast throws ClassCastException. The
   * listener and the cipher limit are set before startHandshake, so they govern the first
   * handshake, and the listener closes the socket if a later handshake completes.
   */
  protected Connection wrapSocket(ConnectionContext context, Connection socketConnection, boolean clientMode,
                                  boolean needAuth, boolean shutdown) throws IOException, HandleException {
    SSLSocketConnection socket = new SSLSocketConnection((SocketConnection) socketConnection,
        createSocketFactory(context));
    socket.setOwner(true);
    socket.getSocket().setUseClientMode(clientMode);
    socket.getSocket().setNeedClientAuth(needAuth);
    socket.getSocket().addHandshakeCompletedListener(new HandshakeListener(socket));
    applyCipherSuites(socket.getSocket());
    socket.setShutdownSSL(shutdown);
    // Blocks until the handshake completes or throws, and callers treat a throw as a failed
    // session or transfer.
    socket.getSocket().startHandshake();
    return socket;
  }

  /**
   * Enables only the suites that the socket supports and that are also configured, comparing names
   * case-insensitively. For example, supported {A, B, C} and configured {b, D} enable only the
   * suite matching B and b. An empty intersection enables no suites, and the handshake then fails.
   */
  protected void applyCipherSuites(SSLSocket socket) {
    Collection suites = Algorithms.intersection(ArrayIterator.iterator(socket.getSupportedCipherSuites()),
        cipherSuites, new CaseInsensitiveEquals(this));
    socket.setEnabledCipherSuites((String[]) suites.toArray(new String[suites.size()]));
  }

  @Override
  protected FtpTransferTask openDataChannel(ResultEvent event) {
    ConnectionContext context = (ConnectionContext) event.getContext();
    Connection data = null;
    try {
      SessionContext session = getOperationContext(context);
      DataConnector channel = new DataConnectorEvent(context).fire().getValue();
      if (channel.isPassive()) {
        sendReply(context, 150, Integer.toString(channel.getPort()));
      } else {
        reportError(context, 150);
      }
      data = channel.openConnection();
      // The peer address is checked on the raw socket before any TLS handshake.
      verifyPeerAddress(context, data, channel.isPassive());
      if (session.trusted) {
        // Client-mode TLS is used when the protectedKey attribute is present; otherwise this side
        // plays the server.
        data = wrapSocket(context, data, context.getAttribute(protectedKey) != null, wantClientAuth,
            shutdownSslOnClose);
      }
      DataTransferMode codec = new CodecEvent(context).dispatch().getCodec();
      FtpTransferTask task = new FtpTransferTask(context, data, codec);
      // The task is stored on the context before the SessionEvent is posted.
      context.setAttribute(messages2[0], task);
      // The login falls back to an empty string when no account is bound, because SessionEvent
      // asserts that it is non-null.
      context.post(new SessionEvent(data, session.account != null ? session.account.getLogin() : "",
          event.getSource(), event.getArgument()));
      return task;
    } catch (Throwable th) {
      if (data != null) {
        data.close();
      }
      reportError(context, 425);
      return null;
    }
  }

  @Override
  protected void endSession(ConnectionContext context) {
    Connection connection = context.getConnection();
    // For a TLS control connection, the wrapper takes ownership and skips the SSL shutdown before
    // the parent ends the session.
    if (connection instanceof SSLSocketConnection) {
      ((SSLSocketConnection) connection).setOwner(true);
      ((SSLSocketConnection) connection).setShutdownSSL(false);
    }
    super.endSession(context);
  }

  protected SSLSocketFactory createSocketFactory(ConnectionContext context) throws HandleException {
    // CA certificates come from a KeyMapsEvent dispatched on the context, while the key and
    // certificate chain come from the configuration.
    Certificate[] CAs = new KeyMapsEvent(context).dispatch().getCertificates();
    try {
      return SSLContextTools.createContext(messages2[2], privateKey, certificates, CAs,
          SSLContextTools.DEFAULT_PARAMETERS, false).getSocketFactory();
    } catch (Throwable e) {
      // Any throwable becomes a RuntimeException with a fixed message; handle(),
      // AuthTlsHandler.visit and openDataChannel all catch it as a Throwable.
      throw new RuntimeException(messages2[1]);
    }
  }

  private void logFailure2(Throwable th) {
    if (!logger.isLoggable(Level.FINE)) {
      return;
    }
    logger.log(Level.FINE, messages2[11], th);
  }

  /**
   * Only a one-character string is changed; other lengths pass through unchanged.
   */
  private static char[] xorChars(String string) {
    char[] chars = string.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 0x12);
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
          key = 86;
          break;
        case 1:
          key = 68;
          break;
        case 2:
          key = 42;
          break;
        case 3:
          key = 6;
          break;
        default:
          key = 18;
          break;
      }
      chars[index] = (char) (current ^ key);
    }
    return new String(chars).intern();
  }

  static {
    // By use: entry 0 is the task attribute key, 1 the factory error text, 2 the first argument to
    // createContext, 3 and 4 message keys for 421 replies, 5 the failure attribute key, 6 the
    // assertion text for an empty suite list, 7 to 10 the PathEntry arguments and replies, 11 the
    // log message and 12 the reply for nonzero values.
    String[] strings = new String[13];
    protectedKey = decodeString(xorChars(""));
    offsetKey = decodeString(xorChars(""));
    strings[0] = decodeString(xorChars(""));
    strings[1] = decodeString(xorChars(""));
    strings[2] = decodeString(xorChars(""));
    strings[3] = decodeString(xorChars(""));
    strings[4] = decodeString(xorChars(""));
    strings[5] = decodeString(xorChars(""));
    strings[6] = decodeString(xorChars(""));
    strings[7] = decodeString(xorChars(""));
    strings[8] = decodeString(xorChars(""));
    strings[9] = decodeString(xorChars(""));
    strings[10] = decodeString(xorChars(""));
    strings[11] = decodeString(xorChars(""));
    strings[12] = decodeString(xorChars(""));
    messages2 = strings;
    // One instance of each codec is shared by every handler.
    handlers = new ReplyCodec[]{new NoArgSerializer(), new IntCommandSerializer(), new NameEntryFormat(),
        new OptionalPathEntryFormat()};
  }

  /**
   * Connection attribute that, when present, makes data sockets use client-mode TLS.
   */
  protected static final String protectedKey;

  /**
   * Attribute key under which visit(IntArgCommand) stores a zero offset.
   */
  protected static final String offsetKey;

  protected static final ReplyCodec[] handlers;

  private static final String[] messages2;
}
