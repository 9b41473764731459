/*
 * Runs one FTP control connection from setup to disconnect: it keeps per-connection state, reads
 * client input, sends status replies and answers the session-level commands (login, language,
 * help, feature list, reset, quit) and data-transfer requests. handle(ProtocolEvent) must run
 * first, because it creates the ReplyChannel, registers the shared command table, binds this
 * object to every event type it handles and sets the default locale. All state lives in
 * ConnectionContext attributes keyed by stringTable entries, so one handler instance can serve
 * many connections: the reply channel, the current locale, the pending user name and the active
 * FtpTransferTask. Data transfers reuse an open FtpTransferTask when they can and otherwise open
 * and check a new data connection.
 */
package com.elrorio.inet.ftp.session;

import com.elrorio.inet.ClientEvent;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.HandlerEvent;
import com.elrorio.inet.HostRequest;
import com.elrorio.inet.MessageEventHandler;
import com.elrorio.inet.NetEventHandler;
import com.elrorio.inet.OperationContextHolder;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.HandlerEventHandler;
import com.elrorio.inet.ResponseEvent;
import com.elrorio.inet.RequestFailure;
import com.elrorio.inet.RequestRejection;
import com.elrorio.inet.SimpleEvent;
import com.elrorio.inet.TargetedEvent;
import com.elrorio.inet.TransferEventHandler;
import com.elrorio.inet.ftp.BareCommand;
import com.elrorio.inet.ftp.BareCommandHandler;
import com.elrorio.inet.ftp.ClearCommand;
import com.elrorio.inet.ftp.CodecEvent;
import com.elrorio.inet.ftp.CommandEventHandler;
import com.elrorio.inet.ftp.CommandVisitor;
import com.elrorio.inet.ftp.ConnectionEventHandler;
import com.elrorio.inet.ftp.DataConnector;
import com.elrorio.inet.ftp.DataConnectorEvent;
import com.elrorio.inet.ftp.DataFileProvider;
import com.elrorio.inet.ftp.EmptyCommand;
import com.elrorio.inet.ftp.EmptyCommandHandler;
import com.elrorio.inet.ftp.EntryHandler2;
import com.elrorio.inet.ftp.FtpCommandBase;
import com.elrorio.inet.ftp.FtpTransferTask;
import com.elrorio.inet.ftp.ItemHandler;
import com.elrorio.inet.ftp.PathCommandCodec.PathReplyCodec;
import com.elrorio.inet.ftp.LineCommandCodec;
import com.elrorio.inet.ftp.NamedArgEvent;
import com.elrorio.inet.ftp.NamedArgEventCodec;
import com.elrorio.inet.ftp.NoArgCommandCodec;
import com.elrorio.inet.ftp.NoArgumentCodec;
import com.elrorio.inet.ftp.NoArgumentCommand2;
import com.elrorio.inet.ftp.NoArgumentCommand2Handler;
import com.elrorio.inet.ftp.NoopCommand;
import com.elrorio.inet.ftp.NoopCommand2;
import com.elrorio.inet.ftp.NoopCommandHandler;
import com.elrorio.inet.ftp.ReadOnlyCommandCodec;
import com.elrorio.inet.ftp.PasswordCodec;
import com.elrorio.inet.ftp.PasswordCommand;
import com.elrorio.inet.ftp.PasswordListener;
import com.elrorio.inet.ftp.PathArgCommand;
import com.elrorio.inet.ftp.PathCommand;
import com.elrorio.inet.ftp.PathEntryFormat;
import com.elrorio.inet.ftp.RenameEvent;
import com.elrorio.inet.ftp.RenameListener;
import com.elrorio.inet.ftp.ResultEvent;
import com.elrorio.inet.ftp.ResultListener;
import com.elrorio.inet.ftp.SingleStringCodec;
import com.elrorio.inet.ftp.SingleStringCommand;
import com.elrorio.inet.ftp.StringArgCommand;
import com.elrorio.inet.ftp.StringCommandCodec;
import com.elrorio.inet.ftp.NoArgCommandCodec3;
import com.elrorio.inet.ftp.TaskEventHandler;
import com.elrorio.inet.ftp.TransferCancelEvent;
import com.elrorio.inet.ftp.TransferCancelHandler;
import com.elrorio.inet.ftp.TransferEventHandler2;
import com.elrorio.inet.ftp.TransferException;
import com.elrorio.inet.ftp.TripleArgumentCodec;
import com.elrorio.inet.ftp.UpperArgCommand;
import com.elrorio.inet.ftp.UpperArgCommandVisitor;
import com.elrorio.inet.ftp.ValueCommand;
import com.elrorio.inet.ftp.ValueCommandVisitor;
import com.elrorio.inet.ftp.reply.DataTransferMode;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyChannel;
import com.elrorio.inet.ftp.reply.ReplyCodec;
import com.elrorio.inet.ftp.reply.StatusReply;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.CredentialsUpdater;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFileNotFoundException;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.net.NetTools;
import com.elrorio.util.net.TransportAddress;

import java.io.InterruptedIOException;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handles the connection events and the core commands of an FTP session.
 */
public class FtpSessionHandler extends FtpCommandBase implements TransferEventHandler, MessageEventHandler, NetEventHandler, HandlerEventHandler, TransferCancelHandler, CommandEventHandler, CommandVisitor, EntryHandler2, TaskEventHandler, RenameListener, PasswordListener, EmptyCommandHandler, TransferEventHandler2, ConnectionEventHandler, ItemHandler, UpperArgCommandVisitor, BareCommandHandler, ValueCommandVisitor, NoArgumentCommand2Handler, NoopCommandHandler, ResultListener {

    /**
     * Reply texts resolved through getMessage; connectionErrorText is used when the opening host
     * request is rejected, serverErrorText when it fails and after a failed address check, and
     * loginFailedText when the password check finds no matching entry.
     */
    protected static final String connectionErrorText;
    protected static final String serverErrorText;
    protected static final String loginFailedText;
    /**
     * Static and shared by every instance and connection; registerCommands passes this same array
     * to addTransfers for each new connection.
     */
    protected static final ReplyCodec[] commandTable;
    /**
     * Receives the user name and password from handle4 through setPassword.
     */
    protected final CredentialsUpdater virtualRoot;
    /**
     * Taken from getLocaleName of the settings; sendWelcome sends it as the 220 text only when
     * StringTools.isValidString accepts it.
     */
    protected final String welcomeMessage;
    /**
     * The constructor requires at least one entry, so locales[0] can always serve as the default
     * for new connections.
     */
    protected final Locale[] locales;
    /**
     * Applied to the control connection in handle(SimpleEvent); the constructor rejects negative
     * values.
     */
    protected final long timeoutMillis;
    /**
     * Read by verifyPeerAddress for passive data connections, while validateActiveAddress is read
     * for active ones; they come from isVerbose and isStrict of the settings.
     */
    protected final boolean validatePassiveAddress;
    protected final boolean validateActiveAddress;
    protected final Logger logger;
    /**
     * Decoded once in the static block; entries serve as attribute keys, log messages and fixed
     * reply lines.
     */
    private static final String[] stringTable;

    /**
     * Fails fast on a null virtualRoot, an empty locale list or a negative timeout, so the
     * handlers can index locales[0] and pass the timeout on without further checks.
     */
    public FtpSessionHandler(CredentialsUpdater virtualRoot, VirtualFileStore virtualFileStore, LocalizedSettings localizedSettings) {
        super(virtualFileStore);
        Assert.notNull(virtualRoot);
        this.virtualRoot = virtualRoot;
        welcomeMessage = localizedSettings.getLocaleName();
        locales = localizedSettings.getLocales();
        Assert.greater(locales.length, 0L, stringTable[17]);
        timeoutMillis = localizedSettings.getTimeoutMillis();
        Assert.greaterOrEqual(timeoutMillis, 0L, stringTable[16]);
        validatePassiveAddress = localizedSettings.isVerbose();
        validateActiveAddress = localizedSettings.isStrict();
        logger = Logger.getLogger(stringTable[18]);
    }

    /**
     * Order matters: initCommandState creates the ReplyChannel that getCommands and the reply
     * handlers read, and bindEvents must run before the connection raises any of the bound events.
     */
    public void handle(ProtocolEvent protocolEvent) {
        ConnectionContext connectionContext = protocolEvent.getState();
        initCommandState(connectionContext);
        registerCommands(connectionContext);
        bindEvents(connectionContext);
        connectionContext.setAttribute(stringTable[4], locales[0]);
    }

    /**
     * Accepts a new connection in four steps: post a host request for the client address, set the
     * control timeout, create the session context and send the welcome. Any failure sends 421 and
     * disconnects; a rejection or failure also stores its message under stringTable[26]. The
     * finally block marks the event handled on every path, including the early returns.
     */
    public void handle(SimpleEvent simpleEvent) {
        ConnectionContext connectionContext = simpleEvent.getConnectionContext();
        try {
            postRemoteAddress(connectionContext);
            connectionContext.getConnection().setTimeout(timeoutMillis);
            setOperationContext(connectionContext);
            sendWelcome(connectionContext);
        } catch (RequestRejection requestrejection) {
            connectionContext.setAttribute(stringTable[26], requestrejection.getMessage());
            sendReply(connectionContext, 421, getMessage(connectionContext, connectionErrorText));
            connectionContext.disconnect();
            return;
        } catch (RequestFailure requestfailure) {
            connectionContext.setAttribute(stringTable[26], requestfailure.getMessage());
            sendReply(connectionContext, 421, getMessage(connectionContext, serverErrorText));
            connectionContext.disconnect();
            return;
        } catch (Throwable throwable) {
            logDebugError(throwable);
            reportError(connectionContext, 421);
            connectionContext.disconnect();
            return;
        } finally {
            simpleEvent.setHandled();
        }
    }

    /**
     * Sends the event's target as a StatusReply on the connection's ReplyChannel, then fires a
     * ResponseEvent with the same target. If sending or the cast fails, the connection is dropped
     * and the event stays unhandled.
     */
    public void handle(TargetedEvent targetedEvent) {
        ConnectionContext connectionContext = targetedEvent.getConnectionContext();
        try {
            ReplyChannel replyChannel = (ReplyChannel) connectionContext.getAttribute(stringTable[5]);
            replyChannel.sendStatus((StatusReply) targetedEvent.getTarget());
            (new ResponseEvent(connectionContext, targetedEvent.getTarget())).fire();
            targetedEvent.setHandled();
        } catch (Throwable throwable) {
            logDebugException(throwable);
            connectionContext.disconnect();
        }
    }

    /**
     * Reads the next client input from the ReplyChannel, announces it with a ClientEvent and hands
     * it back through setEvent. On InterruptedIOException the loop reads again only while a
     * transfer task is stored under stringTable[3]; with no transfer it sends 421 and disconnects.
     * Any other error disconnects without a reply.
     */
    public void handle(HandlerEvent handlerEvent) {
        ConnectionContext connectionContext = handlerEvent.getConnectionContext();
        do {
            try {
                ReplyChannel replyChannel = (ReplyChannel) connectionContext.getAttribute(stringTable[5]);
                BaseReply baseReply = replyChannel.receiveReply(connectionContext);
                (new ClientEvent(connectionContext, baseReply)).fire();
                handlerEvent.setEvent(baseReply);
                return;
            } catch (InterruptedIOException interruptedioexception) {
                // a running data transfer keeps the control connection waiting
                if (connectionContext.getAttribute(stringTable[3]) != null) {
                    logDebugMessage();
                    continue;
                }
                logInterruptedError(interruptedioexception);
                sendReply(connectionContext, 421, getMessage(connectionContext, stringTable[8]));
                connectionContext.disconnect();
                return;
            } catch (Throwable throwable) {
                logCommandFailure(throwable);
                connectionContext.disconnect();
                return;
            }
        } while (true);
    }

    /**
     * Serves a transfer request. With no stored task, or one whose connection is closed,
     * openDataChannel builds a new one; otherwise the open task gets a fresh transfer job from a
     * CodecEvent and the client gets 125. A null from openDataChannel means it has already replied
     * 425, so no result is set.
     */
    public void handle(ResultEvent resultEvent) {
        ConnectionContext connectionContext = (ConnectionContext) resultEvent.getContext();
        FtpTransferTask transferTask = (FtpTransferTask) connectionContext.getAttribute(stringTable[3]);
        if (transferTask == null || transferTask.isConnectionClosed()) {
            transferTask = openDataChannel(resultEvent);
        } else {
            transferTask.setTransferJob((new CodecEvent(connectionContext)).dispatch().getCodec());
            reportError(connectionContext, 125);
        }
        if (transferTask != null) {
            resultEvent.setResult(transferTask);
        }
    }

    /**
     * Cancels the running transfer and blocks until it finishes, so no transfer is still writing
     * when the caller goes on. The attribute is removed even when no task was stored, which makes
     * repeated cancels harmless.
     */
    public void handle7(TransferCancelEvent cancelEvent) {
        EventContext eventContext = cancelEvent.getContext();
        FtpTransferTask transferTask = (FtpTransferTask) eventContext.getAttribute(stringTable[3]);
        if (transferTask != null) {
            transferTask.cancel();
            transferTask.waitUntilDone();
        }
        eventContext.removeAttribute(stringTable[3]);
        cancelEvent.setHandled();
    }

    /**
     * The 226 reply goes out before the cancel event is sent. If checkSession throws
     * TransferException, the client gets 530 and no cancel is sent; finally marks the command
     * handled on both paths.
     */
    public void onNoopCommand(NoopCommand2 noopcommand2) {
        ConnectionContext connectionContext = noopcommand2.getConnectionContext();
        try {
            checkSession(connectionContext);
            reportError(connectionContext, 226);
            (new TransferCancelEvent(connectionContext)).send();
        } catch (TransferException transferexception) {
            reportError(connectionContext, 530);
            return;
        } finally {
            noopcommand2.setHandled();
        }
    }

    /**
     * After checkSession passes, the reply is only 202 and no state changes; a TransferException
     * gives 530.
     */
    public void visit(SingleStringCommand singlestringcommand) {
        ConnectionContext connectionContext = singlestringcommand.getConnectionContext();
        try {
            checkSession(connectionContext);
            reportError(connectionContext, 202);
        } catch (TransferException transferexception) {
            reportError(connectionContext, 530);
            return;
        } finally {
            singlestringcommand.setHandled();
        }
    }

    /**
     * Stores the argument as given under stringTable[1] and always replies 200; no check is made
     * on the value.
     */
    public void handle(PathArgCommand pathargcommand) {
        ConnectionContext connectionContext = pathargcommand.getConnectionContext();
        connectionContext.setAttribute(stringTable[1], pathargcommand.getArgument());
        reportError(connectionContext, 200);
        pathargcommand.setHandled();
    }

    public void onRequest(EmptyCommand emptycommand) {
        ConnectionContext connectionContext = emptycommand.getConnectionContext();
        ReplyCodec areplycodec[] = getCommands(connectionContext);
        StringBuffer stringbuffer = (new StringBuffer(stringTable[23])).append(stringTable[12]);
        for (int i = 0; i < areplycodec.length; i++) {
            ReplyCodec replycodec = areplycodec[i];
            if (replycodec.isMultiline()) {
                stringbuffer.append(replycodec.getName());
                if (replycodec instanceof PathReplyCodec) {
                    stringbuffer.append(formatLanguages(connectionContext));
                }
                stringbuffer.append(stringTable[12]);
            }
        }

        stringbuffer.append(stringTable[22]).append(stringTable[12]);
        stringbuffer.append(stringTable[24]).append(stringTable[12]);
        stringbuffer.append(stringTable[21]).append(stringTable[12]);
        stringbuffer.append(stringTable[13]);
        sendReply(connectionContext, 211, stringbuffer.toString());
        emptycommand.setHandled();
    }

    /**
     * An empty argument lists all commands through sendCommandList; any other argument asks
     * sendCommandHelp for that one command.
     */
    public void visit(UpperArgCommand upperargcommand) {
        ConnectionContext connectionContext = upperargcommand.getConnectionContext();
        String s = upperargcommand.getArgument();
        if (s.length() > 0) {
            sendCommandHelp(connectionContext, s);
        } else {
            sendCommandList(connectionContext);
        }
        upperargcommand.setHandled();
    }

    /**
     * An empty path reports the current language in upper case with 200 and changes nothing.
     * Otherwise the locale is switched only when findLocale matches; an unknown language gives 504
     * and keeps the current locale.
     */
    public void visitSession(PathCommand pathcommand) {
        ConnectionContext connectionContext = pathcommand.getConnectionContext();
        String s = pathcommand.getPath();
        if (s.length() == 0) {
            sendReply(connectionContext, 200, ((Locale) connectionContext.getAttribute(stringTable[4])).getLanguage().toUpperCase());
            pathcommand.setHandled();
            return;
        }
        Locale locale = findLocale(s);
        if (locale != null) {
            connectionContext.setAttribute(stringTable[4], locale);
            reportError(connectionContext, 200);
        } else {
            reportError(connectionContext, 504);
        }
        pathcommand.setHandled();
    }

    /**
     * Replies 200 and touches no state.
     */
    public void handleNoop(NoopCommand noopcommand) {
        reportError(noopcommand.getConnectionContext(), 200);
        noopcommand.setHandled();
    }

    /**
     * Like visit(SingleStringCommand): 202 after checkSession passes, 530 on TransferException.
     */
    public void handle(RenameEvent renameevent) {
        ConnectionContext connectionContext = renameevent.getConnectionContext();
        try {
            checkSession(connectionContext);
            reportError(connectionContext, 202);
        } catch (TransferException transferexception) {
            reportError(connectionContext, 530);
            return;
        } finally {
            renameevent.setHandled();
        }
    }

    /**
     * The user name stored by visitConnection is read and removed before any check, so every
     * password attempt, good or bad, needs a fresh user command first. With no stored name the
     * reply is 503. A VirtualFileNotFoundException from setPassword gives 530 with
     * loginFailedText; any other exception, including one from getOperationContext, gives the
     * default 530. Both failure paths also post a host request for the client through
     * postClientAddress.
     */
    public void handle4(PasswordCommand passwordCommand) {
        ConnectionContext connectionContext = passwordCommand.getConnectionContext();
        String s = (String) connectionContext.getAttribute(stringTable[15]);
        connectionContext.removeAttribute(stringTable[15]);
        try {
            SessionContext sessionContext = getOperationContext(connectionContext);
            if (s == null) {
                reportError(connectionContext, 503);
            } else {
                virtualRoot.setPassword(sessionContext, s, passwordCommand.getArgument());
                reportError(connectionContext, 230);
            }
        } catch (VirtualFileNotFoundException virtualfilenotfoundexception) {
            sendReply(connectionContext, 530, getMessage(connectionContext, loginFailedText));
            postClientAddress(connectionContext);
        } catch (Exception exception) {
            reportError(connectionContext, 530);
            postClientAddress(connectionContext);
        } finally {
            passwordCommand.setHandled();
        }
    }

    /**
     * The transfer is cancelled and the session cleared before the 221 reply, so the client gets
     * the reply before endSession disconnects. endSession sends a second cancel event, which
     * handle7 tolerates because it checks for a missing task.
     */
    public void onBareCommand(BareCommand barecommand) {
        ConnectionContext connectionContext = barecommand.getConnectionContext();
        (new TransferCancelEvent(connectionContext)).send();
        closeTransferSession(connectionContext);
        reportError(connectionContext, 221);
        endSession(connectionContext);
        barecommand.setHandled();
    }

    /**
     * Resets the session without closing the connection: cancel the transfer, clear the login
     * state, then greet again as for a new connection.
     */
    public void handleNoArgumentCommand2(NoArgumentCommand2 noargumentcommand2) {
        ConnectionContext connectionContext = noargumentcommand2.getConnectionContext();
        (new TransferCancelEvent(connectionContext)).send();
        closeTransferSession(connectionContext);
        sendWelcome(connectionContext);
        noargumentcommand2.setHandled();
    }

    /**
     * Replies 215 with a fixed text from stringTable[14].
     */
    public void onClearCommand(ClearCommand clearcommand) {
        sendReply(clearcommand.getConnectionContext(), 215, stringTable[14]);
        clearcommand.setHandled();
    }

    /**
     * Any earlier login state is cleared before the new user name is stored; handle4 picks it up.
     * Reply 331 asks for the password.
     */
    public void visitConnection(NamedArgEvent namedargevent) {
        ConnectionContext connectionContext = namedargevent.getConnectionContext();
        closeTransferSession(connectionContext);
        connectionContext.setAttribute(stringTable[15], namedargevent.getArgument());
        reportError(connectionContext, 331);
        namedargevent.setHandled();
    }

    /**
     * Always answered with 500, whatever the argument.
     */
    public void visit(ValueCommand valuecommand) {
        reportError(valuecommand.getConnectionContext(), 500);
        valuecommand.setHandled();
    }

    /**
     * Always answered with 501, whatever the argument.
     */
    public void visit(StringArgCommand stringargcommand) {
        reportError(stringargcommand.getConnectionContext(), 501);
        stringargcommand.setHandled();
    }

    /**
     * One ReplyChannel per connection, stored under stringTable[5]; handle(TargetedEvent),
     * handle(HandlerEvent) and getCommands cast that attribute without a null check.
     */
    protected void initCommandState(ConnectionContext connectionContext) {
        ReplyChannel replyChannel = new ReplyChannel();
        connectionContext.setAttribute(stringTable[5], replyChannel);
    }

    protected void registerCommands(ConnectionContext connectionContext) {
        addTransfers(connectionContext, commandTable);
    }

    /**
     * Routes each listed event type on this connection to this instance; an event type left out
     * here never reaches its handler method.
     */
    protected void bindEvents(ConnectionContext connectionContext) {
        connectionContext.bind(SimpleEvent.class, this);
        connectionContext.bind(TargetedEvent.class, this);
        connectionContext.bind(HandlerEvent.class, this);
        connectionContext.bind(ResultEvent.class, this);
        connectionContext.bind(TransferCancelEvent.class, this);
        connectionContext.bind(NoopCommand2.class, this);
        connectionContext.bind(SingleStringCommand.class, this);
        connectionContext.bind(PathArgCommand.class, this);
        connectionContext.bind(EmptyCommand.class, this);
        connectionContext.bind(UpperArgCommand.class, this);
        connectionContext.bind(PathCommand.class, this);
        connectionContext.bind(NoopCommand.class, this);
        connectionContext.bind(RenameEvent.class, this);
        connectionContext.bind(PasswordCommand.class, this);
        connectionContext.bind(BareCommand.class, this);
        connectionContext.bind(NoArgumentCommand2.class, this);
        connectionContext.bind(ClearCommand.class, this);
        connectionContext.bind(NamedArgEvent.class, this);
        connectionContext.bind(ValueCommand.class, this);
        connectionContext.bind(StringArgCommand.class, this);
    }

    /**
     * The true flag marks this as the control-connection check, while verifyPeerAddress and
     * postClientAddress pass false. A thrown RequestException ends setup in handle(SimpleEvent).
     */
    protected void postRemoteAddress(ConnectionContext connectionContext) throws Request.RequestException {
        connectionContext.post(new HostRequest(connectionContext.getConnection().getRemoteAddress(), connectionContext.getConnection().getRemotePort(), true));
    }

    /**
     * Lists the configured languages in upper case, joined by stringTable[20], with a star after
     * the current one. With locales en and de and de current, the result is a space, EN, the
     * separator, then DE*.
     */
    protected String formatLanguages(ConnectionContext connectionContext) {
        StringBuffer stringbuffer = new StringBuffer(" ");
        Locale locale = (Locale) connectionContext.getAttribute(stringTable[4]);
        for (int i = 0; i < locales.length; i++) {
            if (i > 0) {
                stringbuffer.append(stringTable[20]);
            }
            stringbuffer.append(locales[i].getLanguage().toUpperCase());
            if (locales[i].equals(locale)) {
                stringbuffer.append('*');
            }
        }

        return stringbuffer.toString();
    }

    /**
     * Compares only the language part and ignores case. The first match wins, so with en_US before
     * en_GB, the input EN returns en_US. Returns null when nothing matches.
     */
    protected Locale findLocale(String s) {
        for (int i = 0; i < locales.length; i++) {
            Locale locale = locales[i];
            if (locale.getLanguage().equalsIgnoreCase(s)) {
                return locale;
            }
        }

        return null;
    }

    /**
     * The name match uses equals, so it is case-sensitive. The first matching codec's command text
     * is sent with 214; with no match, the argument followed by stringTable[0] is sent with 214.
     */
    protected void sendCommandHelp(ConnectionContext connectionContext, String s) {
        ReplyCodec areplycodec[] = getCommands(connectionContext);
        for (int i = 0; i < areplycodec.length; i++) {
            ReplyCodec replycodec = areplycodec[i];
            if (replycodec.getName().equals(s)) {
                sendReply(connectionContext, 214, replycodec.getCommand());
                return;
            }
        }

        sendReply(connectionContext, 214, s + stringTable[0]);
    }

    /**
     * Builds a 211 reply with a header line, one line per registered codec name in registration
     * order and a closing line.
     */
    protected void sendCommandList(ConnectionContext connectionContext) {
        ReplyCodec areplycodec[] = getCommands(connectionContext);
        StringBuffer stringbuffer = (new StringBuffer(stringTable[11])).append(stringTable[12]);
        for (int i = 0; i < areplycodec.length; i++) {
            stringbuffer.append(areplycodec[i].getName()).append(stringTable[12]);
        }

        stringbuffer.append(stringTable[13]);
        sendReply(connectionContext, 211, stringbuffer.toString());
    }

    protected void closeTransferSession(ConnectionContext connectionContext) {
        getOperationContext(connectionContext).clearSession();
    }

    /**
     * Gets a DataConnector through a DataConnectorEvent and sends 150 before connecting; a passive
     * connector's 150 carries its port number. After the connection opens and passes
     * verifyPeerAddress, the new task is stored under stringTable[3] and a SessionEvent is posted
     * with the account login, or an empty login when no account is set. Any failure closes the
     * connection if it was opened, logs a warning, replies 425 and returns null, so the client can
     * see 150 followed by 425.
     */
    protected FtpTransferTask openDataChannel(ResultEvent resultevent) {
        ConnectionContext connectionContext = (ConnectionContext) resultevent.getContext();
        Connection connection = null;
        try {
            SessionContext sessionContext = getOperationContext(connectionContext);
            DataConnector sessiontimeoutlistener = (new DataConnectorEvent(connectionContext)).fire().getValue();
            if (sessiontimeoutlistener.isPassive()) {
                sendReply(connectionContext, 150, Integer.toString(sessiontimeoutlistener.getPort()));
            } else {
                reportError(connectionContext, 150);
            }
            connection = sessiontimeoutlistener.openConnection();
            verifyPeerAddress(connectionContext, connection, sessiontimeoutlistener.isPassive());
            DataTransferMode transferJob = (new CodecEvent(connectionContext)).dispatch().getCodec();
            FtpTransferTask transfertask = new FtpTransferTask(connectionContext, connection, transferJob);
            connectionContext.setAttribute(stringTable[3], transfertask);
            connectionContext.post(new SessionEvent(connection, sessionContext.account != null ? sessionContext.account.getLogin() : "", resultevent.getSource(), resultevent.getArgument()));
            return transfertask;
        } catch (Throwable throwable) {
            if (connection != null) {
                connection.close();
            }
            logger.log(Level.WARNING, stringTable[2], throwable);
            reportError(connectionContext, 425);
            return null;
        }
    }

    protected void verifyPeerAddress(ConnectionContext connectionContext, Connection connection, boolean flag) throws Exception {
        connectionContext.post(new HostRequest(connection.getRemoteAddress(), connection.getRemotePort(), false));
        if (!NetTools.sameHost(connectionContext.getConnection().getRemoteAddress(), connection.getRemoteAddress()) && (flag && validatePassiveAddress || !flag && validateActiveAddress)) {
            throw new Exception(stringTable[7]);
        }
    }

    protected void sendWelcome(ConnectionContext connectionContext) {
        if (StringTools.isValidString(welcomeMessage)) {
            sendReply(connectionContext, 220, welcomeMessage);
        } else {
            reportError(connectionContext, 220);
        }
    }

    /**
     * The cancel waits for any running transfer before disconnect closes the control connection.
     */
    protected void endSession(ConnectionContext connectionContext) {
        (new TransferCancelEvent(connectionContext)).send();
        connectionContext.disconnect();
    }

    /**
     * Used after a failed login. If the host request is refused or fails, the client gets 421 and
     * the connection is closed.
     */
    private void postClientAddress(ConnectionContext connectionContext)
    {
        try
        {
            connectionContext.post(new HostRequest(connectionContext.getConnection().getRemoteAddress(), connectionContext.getConnection().getRemotePort(), false));
        }
        catch(Exception exception)
        {
            sendReply(connectionContext, 421, getMessage(connectionContext, serverErrorText));
            connectionContext.disconnect();
        }
    }

    /**
     * Returns what the connection's ReplyChannel holds as registered types; the help, list and
     * feature replies all read from here.
     */
    protected ReplyCodec[] getCommands(ConnectionContext connectionContext) {
        ReplyChannel replyChannel = (ReplyChannel) connectionContext.getAttribute(stringTable[5]);
        return replyChannel.getRegisteredTypes();
    }

    /**
     * Builds the SessionContext from the control connection's local and remote endpoints, passes
     * it to vfsRoot.close and stores it for this connection in
     * OperationContextHolder.OPERATION_CONTEXT.
     */
    protected void setOperationContext(ConnectionContext connectionContext) throws Exception {
        Connection connection = connectionContext.getConnection();
        SessionContext sessionContext = new SessionContext(new TransportAddress(connection.getLocalAddress(), connection.getLocalPort()), new TransportAddress(connection.getRemoteAddress(), connection.getRemotePort()));
        vfsRoot.close(sessionContext);
        OperationContextHolder.OPERATION_CONTEXT.set(connectionContext, sessionContext);
    }

    /**
     * Like the other log helpers below, logs only at FINE and checks isLoggable first so that no
     * record is built when FINE is off.
     */
    private void logDebugError(Throwable throwable){
        if(logger.isLoggable(Level.FINE)){
            logger.log(Level.FINE, stringTable[19], throwable);
        }
    }

    private void logDebugException(Throwable throwable)
    {
        if(logger.isLoggable(Level.FINE))
        {
            logger.log(Level.FINE, stringTable[10], throwable);
        }
    }

    private void logCommandFailure(Throwable throwable)
    {
        if(logger.isLoggable(Level.FINE))
        {
            logger.log(Level.FINE, stringTable[6], throwable);
        }
    }

    private void logDebugMessage()
    {
        if(logger.isLoggable(Level.FINE))
        {
            logger.log(Level.FINE, stringTable[25]);
        }
    }

    private void logInterruptedError(Throwable throwable)
    {
        if(logger.isLoggable(Level.FINE))
        {
            logger.log(Level.FINE, stringTable[9], throwable);
        }
    }

    /**
     * Changes only one-character input, XORing its single char with 0x74; longer arrays come back
     * unchanged, and decodeString then XORs that char again with the key for index 0.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x74;
        }
        return chars;
    }

    // decodes the string constants with a repeating five-value XOR key
    private static String decodeString(char[] chars) {
        // The key cycles with the index: index 7 gives 7 % 5 = 2 and uses the same key as index 2.
        // intern makes equal results share one String instance.
        int length = chars.length;
        for (int index = 0; index < length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // The array is filled completely before it is assigned to stringTable. commandTable is
        // built here once with thirteen codec instances, which every connection then shares.
        String[] strings = new String[27];
        connectionErrorText = decodeString(xorChars(""));
        loginFailedText = decodeString(xorChars(""));
        serverErrorText = decodeString(xorChars(""));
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
        strings[13] = decodeString(xorChars(""));
        strings[14] = decodeString(xorChars(""));
        strings[15] = decodeString(xorChars(""));
        strings[16] = decodeString(xorChars(""));
        strings[17] = decodeString(xorChars(""));
        strings[18] = decodeString(xorChars(""));
        strings[19] = decodeString(xorChars(""));
        strings[20] = decodeString(xorChars(""));
        strings[21] = decodeString(xorChars(""));
        strings[22] = decodeString(xorChars(""));
        strings[23] = decodeString(xorChars(""));
        strings[24] = decodeString(xorChars(""));
        strings[25] = decodeString(xorChars(""));
        strings[26] = decodeString(xorChars(""));
        stringTable = strings;
        commandTable = new ReplyCodec[]{new NoArgCommandCodec3(), new SingleStringCodec(), new PathEntryFormat(), new LineCommandCodec(), new StringCommandCodec(), new PathReplyCodec(), new NoArgumentCodec(), new TripleArgumentCodec(), new PasswordCodec(), new NoArgCommandCodec(), new DataFileProvider(), new ReadOnlyCommandCodec(), new NamedArgEventCodec()};
    }
}
