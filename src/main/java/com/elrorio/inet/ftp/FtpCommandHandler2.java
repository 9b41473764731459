/*
 * Wires per-connection FTP transfer handling. handle(ProtocolEvent) registers five reply codecs on
 * the connection and binds this object as the handler for six event types. Four of the transfer
 * handlers follow one path: resolve a virtual file, open a stream at a chosen offset, then start
 * an FtpTransferTask that is given a TransferCompletionListener2. One per-connection value is
 * shared through ResumeOffsets. onSession stores it, two handlers read it, and every transfer
 * handler and handleNoArgumentCommand2 resets it to zero. Each transfer handler maps a
 * TransferException to reply 530 and other failures to 450.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.TransferEventHandler;
import com.elrorio.inet.ftp.reply.ReplyCodec;
import com.elrorio.inet.ftp.session.ResumeOffsets;
import com.elrorio.inet.ftp.session.ConnectionType;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileNotFoundException2;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;

import java.io.InputStream;
import java.io.OutputStream;

public class FtpCommandHandler2 extends FtpCommandBase implements TransferEventHandler, CommandEventHandler2, SessionEventHandler, ListingEventHandler, NoArgumentCommand2Handler, ValueReplyCommandHandler, ArgumentCommand4Handler {


    /**
     * Static, so one set of codec instances is shared by every handler instance and every
     * connection it registers on.
     */
    protected static final ReplyCodec[] codecs = new ReplyCodec[] {
            new KeywordStringCodec(),
            new LongCodec2(),
            new TargetCommandCodec(),
            new ValueReplyCodec(),
            new ArgumentOptionCommandCodec()
    };

    /**
     * Message text for the 450 reply that is sent when the requested file is not found in
     * handle(ValidatedTextItem).
     */
    private static final String REPLY_TEXT = decode(prepare(""));

    public FtpCommandHandler2(VirtualFileStore vfsRoot) {
        super(vfsRoot);
    }

    /**
     * Codecs are registered before handlers are bound, so both are in place on the connection
     * before bound events are delivered.
     */
    public void handle(ProtocolEvent protocolEvent) {
        ConnectionContext connectionContext = protocolEvent.getState();
        registerCodecs(connectionContext);
        bindHandlers(connectionContext);
    }

    /**
     * Receive path that appends: the output stream opens at the file's current length and ignores
     * any stored resume offset. For example, a 1000-byte file is written from offset 1000 onward.
     */
    public void visitCommand(StringArgEvent stringArgEvent) {
        ConnectionContext ctx = stringArgEvent.getConnection();
        OutputStream os = null;
        try {
            SessionContext context = getOperationContext((EventContext) ctx);
            requireConnected(context);

            VirtualFile file = vfsRoot.resolveFile(context, stringArgEvent.getArgument());
            long offset = file.getLength();
            os = vfsRoot.openOutputStreamFor(context, file, offset);

            FtpTransferTask transferTask = runOperation(ctx, ConnectionType.CLIENT_SERVER, file.getPath());
            // The completion listener gets false here, unlike handleArgumentCommand4, which passes
            // true.
            transferTask.startDownload(os, new TransferCompletionListener2(vfsRoot, context, ctx, file, transferTask, false));

        } catch (TransferException e) {
            reportError(ctx, 530);
        } catch (Throwable e) {
            IOTools.close(os);
            reportError(ctx, 450);
        } finally {
            // This runs on every outcome, so a stored resume offset applies to at most one
            // transfer request.
            ResumeOffsets.setResumeOffset(0L, ctx);
            stringArgEvent.setHandled();
        }
    }

    /**
     * Stores the client's numeric value as the resume offset only after checkSession succeeds. On
     * a TransferException nothing is stored and the reply is 530. Success replies 350.
     */
    public void onSession(NumericItem numericItem) {
        ConnectionContext ctx = numericItem.getConnection();
        try {
            checkSession(ctx);
            ResumeOffsets.setResumeOffset(numericItem.getValue(), ctx);
            reportError(ctx, 350);
        } catch (TransferException e) {
            reportError(ctx, 530);
        } finally {
            numericItem.setHandled();
        }
    }

    /**
     * Send path: the file is opened for reading at the stored resume offset. If onSession stored
     * 500 earlier, the stream starts at byte 500. With no stored offset, the value read is
     * whatever the last reset left, normally 0.
     */
    public void handle(ValidatedTextItem item) {
        ConnectionContext ctx = item.getConnection();
        InputStream is = null;
        try {
            SessionContext context = getOperationContext((EventContext) ctx);
            requireConnected(context);

            VirtualFile file = vfsRoot.resolveFile(context, item.getText());
            long offset = ResumeOffsets.getResumeOffset(ctx);
            is = vfsRoot.openInputStreamFor(context, file, offset);

            // SERVER_CLIENT is the direction here, while the three receive handlers use
            // CLIENT_SERVER; startUpload is used instead of startDownload.
            FtpTransferTask transferTask = runOperation(ctx, ConnectionType.SERVER_CLIENT, file.getPath());
            transferTask.startUpload(is, new TransferCompletionListener2(vfsRoot, context, ctx, file, transferTask, false));

        } catch (TransferException e) {
            reportError(ctx, 530);
        } catch (VirtualFileNotFoundException2 e) {
            sendReply(ctx, 450, REPLY_TEXT);
        } catch (Throwable e) {
            IOTools.close(is);
            reportError(ctx, 450);
        } finally {
            ResumeOffsets.setResumeOffset(0L, ctx);
            item.setHandled();
        }
    }

    /**
     * Same path as visitCommand, except the write offset comes from the stored resume offset
     * instead of the file's length.
     */
    public void onValueReplyCommand(ValueReplyCommand valueReplyCommand) {
        ConnectionContext ctx = valueReplyCommand.getConnection();
        OutputStream os = null;
        try {
            SessionContext context = getOperationContext((EventContext) ctx);
            requireConnected(context);

            VirtualFile file = vfsRoot.resolveFile(context, valueReplyCommand.getValue());
            long offset = ResumeOffsets.getResumeOffset(ctx);
            os = vfsRoot.openOutputStreamFor(context, file, offset);

            FtpTransferTask transferTask = runOperation(ctx, ConnectionType.CLIENT_SERVER, file.getPath());
            transferTask.startDownload(os, new TransferCompletionListener2(vfsRoot, context, ctx, file, transferTask, false));

        } catch (TransferException e) {
            reportError(ctx, 530);
        } catch (Throwable e) {
            IOTools.close(os);
            reportError(ctx, 450);
        } finally {
            ResumeOffsets.setResumeOffset(0L, ctx);
            valueReplyCommand.setHandled();
        }
    }

    /**
     * The target is resolved against the connection's current path through resolveFileInParent. It
     * is always written from offset 0, and it is the only handler that passes true to the
     * completion listener.
     */
    public void handleArgumentCommand4(ArgumentCommand4 argumentCommand4) {
        ConnectionContext ctx = argumentCommand4.getConnection();
        OutputStream os = null;
        try {
            SessionContext context = getOperationContext((EventContext) ctx);
            requireConnected(context);

            VirtualFile file = vfsRoot.resolveFileInParent(context, context.connection.getCurrent().getPath(), argumentCommand4.getValue());
            long offset = 0L;
            os = vfsRoot.openOutputStreamFor(context, file, offset);

            FtpTransferTask transferTask = runOperation(ctx, ConnectionType.CLIENT_SERVER, file.getPath());
            transferTask.startDownload(os, new TransferCompletionListener2(vfsRoot, context, ctx, file, transferTask, true));

        } catch (TransferException e) {
            reportError(ctx, 530);
        } catch (Throwable e) {
            IOTools.close(os);
            reportError(ctx, 450);
        } finally {
            ResumeOffsets.setResumeOffset(0L, ctx);
            argumentCommand4.setHandled();
        }
    }

    /**
     * Only clears the pending resume offset; no reply is sent and the event is not marked handled.
     */
    public void handleNoArgumentCommand2(NoArgumentCommand2 noArgumentCommand2) {
        ConnectionContext ctx = noArgumentCommand2.getConnection();
        ResumeOffsets.setResumeOffset(0L, ctx);
    }

    /**
     * Protected, so subclasses can change which codecs a connection receives.
     */
    protected void registerCodecs(ConnectionContext connectionContext) {
        //register reply codecs
        addTransfers(connectionContext, codecs);
    }

    /**
     * Each bound event class must match one of the handler interfaces this class implements.
     * Dispatch casts to that interface.
     */
    protected void bindHandlers(ConnectionContext connectionContext) {
        //listener binding
        connectionContext.bind(StringArgEvent.class, this);
        connectionContext.bind(NumericItem.class, this);
        connectionContext.bind(ValidatedTextItem.class, this);
        connectionContext.bind(ValueReplyCommand.class, this);
        connectionContext.bind(ArgumentCommand4.class, this);
        connectionContext.bind(NoArgumentCommand2.class, this);
    }

    // Turns an encoded string literal into its key-ready character form.
    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            // Applied only to one-character arrays. Together with decode's index-0 key of 81, the
            // overall XOR is 0x51 ^ 0x7a = 0x2B.
            chars[0] ^= 0x7a;
        }
        return chars;
    }

    // Restores an encoded string constant with a repeating five-value key.
    private static String decode(char[] chars) {
        int length = chars.length;
        char[] source = chars;
        for (int index = 0; (length = length) > index; index++) {
            char[] target = source;
            int position = index;
            char current = target[position];
            int key;
            // The repeating key for index 6 is 6 % 5 = 1, which gives key 7.
            switch (index % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 125;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 122;
                    break;
            }
            target[position] = (char) (current ^ key);
        }
        return new String(source).intern();
    }
}
