/*
 * Shared base for FTP command handlers, holding the virtual file store and helpers that read
 * per-connection state from the event context. Attribute keys are static strings built once at
 * class load by decodeString. The helpers fetch the reply channel, locale and pending transfer
 * task from context attributes, build localized status replies through a ResourceBundle, and
 * dispatch events and requests. They enforce access and session rules by throwing
 * SecurityException or TransferException. Several helpers cast between ConnectionContext and
 * EventContext, so the context objects passed in must implement both.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.HostRequest;
import com.elrorio.inet.OperationContextHolder;
import com.elrorio.inet.ftp.reply.ReplyChannel;
import com.elrorio.inet.ftp.reply.ReplyCodec;
import com.elrorio.inet.ftp.session.ConnectionType;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.Request;

import java.util.Locale;
import java.util.ResourceBundle;

public abstract class FtpCommandBase {

    protected static final String transfersKey;
    /**
     * Checked with Assert.notNull in the constructor and fixed afterwards.
     */
    protected final VirtualFileStore vfsRoot;
    protected static final String sessionKey = decodeString(xorChars(""));
    protected static final String pendingKey;
    protected static final String localeKey;
    protected static final String pendingTaskKey = decodeString(xorChars(""));
    protected static final String bundleName;

    static {
        // The keys are decoded in this static block, so they are ready before any instance helper
        // reads an attribute.
        pendingKey = decodeString(xorChars(""));
        localeKey = decodeString(xorChars(""));
        bundleName = decodeString(xorChars(""));
        transfersKey = decodeString(xorChars(""));
    }

    protected FtpCommandBase(VirtualFileStore vfs) {
        Assert.notNull(vfs);
        vfsRoot = vfs;
    }

    /**
     * Registers each codec, in array order, with the ReplyChannel stored under transfersKey. An
     * empty array changes nothing, and a missing channel attribute makes the first register call
     * throw NullPointerException.
     */
    protected void addTransfers(EventContext context, ReplyCodec[] codecs) {
        ReplyChannel transfers = (ReplyChannel) context.getAttribute(transfersKey);

        for (int i = 0; i < codecs.length; i++) {
            transfers.register(codecs[i]);
        }
    }

    protected String getMessage(EventContext context, String key) {
        Locale locale = (Locale) context.getAttribute(localeKey);
        // getBundle throws NullPointerException if no locale is stored, and
        // MissingResourceException if the bundle or the key cannot be found.
        ResourceBundle bundle = ResourceBundle.getBundle(bundleName, locale);
        return bundle.getString(key);
    }

    protected String getMessageById(EventContext context, int id) {
        // Message ids map to bundle keys as decimal text, so id 500 looks up key "500".
        String key = Integer.toString(id);

        return getMessage(context, key);
    }

    protected void reportError(EventContext context, int code) {
        // Uses the same number as both the reply code and the message id.
        sendReply(context, code, getMessageById(context, code));
    }

    protected void sendReply(EventContext context, int id, String value) {
        // The context is cast to ConnectionContext for the StatusReply, so an EventContext that is
        // not one fails with ClassCastException.
        new com.elrorio.inet.ftp.reply.StatusReply((ConnectionContext) context, id, value).dispatch3();
    }

    protected SessionContext getOperationContext(EventContext context) {
        return (SessionContext) OperationContextHolder.OPERATION_CONTEXT.get(context);
    }

    protected boolean isAllowed(EventContext context) {
        // Reads the trusted flag of the session context that OperationContextHolder keeps for this
        // event context.
        return getOperationContext(context).trusted;
    }

    protected FtpTransferTask runOperation(
            ConnectionContext connContext,
            ConnectionType operation,
            String code
    ) throws HandleException {
        // Dispatches a ResultEvent built from the operation type and code and returns the transfer
        // task it yields; a HandleException from dispatch reaches the caller.
        return new ResultEvent(connContext, operation, code).dispatch().getResult();
    }

    protected void runRequest(ConnectionContext context) throws Request.RequestException {
        // Posts a HostRequest for the remote address and port of the current connection.
        context.post(new HostRequest(context.getConnection().getRemoteAddress(), context.getConnection().getRemotePort(), false));
    }

    protected void checkWriteAccess(ConnectionContext context, VirtualFile file) {
        // Passes when the file is not secured or the session's trusted flag is set; a secured file
        // without that flag raises SecurityException.
        if (!file.isSecured() || isAllowed((EventContext) context)) {
            return;
        }

        throw new SecurityException();
    }

    protected void checkSocketAccess(ConnectionContext context, VirtualFile file) {
        // Passes when the file is not secured or the connection is not a SocketConnection; only a
        // secured file over a SocketConnection raises SecurityException.
        if (
                !file.isSecured() ||
                        !(context.getConnection() instanceof SocketConnection)
                ) {
            return;
        }

        throw new SecurityException();
    }

    protected void waitForPending(EventContext context) {
        // With no task stored the method returns at once; otherwise it blocks in waitUntilDone.
        FtpTransferTask transfer = (FtpTransferTask) context.getAttribute(pendingTaskKey);

        if (transfer != null) {
            transfer.waitUntilDone();
        }
    }

    protected void checkSession(ConnectionContext context) throws TransferException {
        requireConnected(getOperationContext((EventContext) context));

    }

    protected void requireConnected(SessionContext sessionContext) throws TransferException {
        // A session counts as connected once its account is non-null; otherwise TransferException
        // is thrown.
        if (sessionContext.account != null) {
            return;
        }

        throw new TransferException();
    }

    // Single-character constants are additionally XORed with a fixed key.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= (char) ('-' ^ ']');
        }

        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(char[] chars) {
        // The array is changed in place and returned as an interned String. xorChars hands in a
        // fresh array from toCharArray, so no caller data is altered.
        char[] buffer = chars;
        for (int i = 0, length = buffer.length; i < length; i++) {
            char c = buffer[i];
            char actual = 0;
            switch (i % 5) {
                case 0:
                    actual = '`';
                    break;

                case 1:
                    actual = '<';
                    break;

                case 2:
                    actual = 'm';
                    break;

                case 3:
                    actual = '@';
                    break;
                default:
                    actual = 'p';
                    break;
            }
            c ^= actual;
            buffer[i] = c;
        }
        return new String(buffer).intern();
    }

}
