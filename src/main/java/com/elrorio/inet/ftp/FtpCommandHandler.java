package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.TransferEventHandler;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;
import com.elrorio.inet.ftp.session.ResumeOffsets;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileNotFoundException2;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.util.event.EventContext;

import java.util.Date;

/**
 * The server's commands on a file's resume offset and modification time.
 */
public class FtpCommandHandler extends FtpCommandBase implements TransferEventHandler, RestartOffsetCommandHandler, TimestampedMessageHandler, DatedEntryHandler {

    /**
     * One codec array is shared by all connections and registered on each by handle.
     */
    protected static final ReplyCodec[] codecs = new ReplyCodec[] {
            new LongCommandCodec(),
            new TimestampedLineCodec(),
            new DatedEntryFormat()
    };

    public FtpCommandHandler(VirtualFileStore vfsRoot) {
        super(vfsRoot);
    }

    /**
     * Registers the codecs first, then binds this handler to the three command types on this
     * connection.
     */
    public void handle(ProtocolEvent protocolEvent) {
        ConnectionContext connectionContext = protocolEvent.getState();
        addTransfers(connectionContext, codecs);
        connectionContext.bind(RestartOffsetCommand.class, this);
        connectionContext.bind(PathDateEntry.class, this);
        connectionContext.bind(DatedPathEntry.class, this);
    }

    /**
     * Stores the offset for the next transfer and answers 350. Without a logged-in session it
     * answers 530 and stores nothing. The command is marked handled in every case.
     */
    public void handleRestartOffset(RestartOffsetCommand command) {
        ConnectionContext ctx = command.getConnection();
        try {
            checkSession(ctx);
            ResumeOffsets.setResumeOffset(command.getOffset(), ctx);
            reportError(ctx, 350);
        } catch (TransferException e) {
            reportError(ctx, 530);
        } finally {
            command.setHandled();
        }
    }

    /**
     * Replies the file's modification time, or sets it where the command holds a date.
     */
    public void visit(PathDateEntry entry) {
        onFileTime(entry, entry.getPath(), entry.getDate());
    }

    public void visit(DatedPathEntry entry) {
        onFileTime(entry, entry.getPath(), entry.getDate());
    }

    /**
     * With a date, sets the file's time and echoes that date. Without one, replies with the file's
     * last-modified time. Both cases reply 213. No login gives 530; a missing file or any other
     * failure gives 450.
     */
    private void onFileTime(BaseReply event, String path, Date date) {
        ConnectionContext ctx = event.getConnection();
        try {
            SessionContext context = getOperationContext((EventContext) ctx);
            requireConnected(context);

            VirtualFile file = vfsRoot.resolveFile(context, path);
            if (!file.exists()) {
                throw new VirtualFileNotFoundException2();
            }
            if (date != null) {
                vfsRoot.setTime(context, file, date.getTime());
            } else {
                date = new Date(file.getLastModified());
            }
            sendReply(ctx, 213, new PathDateEntry(ctx, path, date).formatDate());
        } catch (TransferException e) {
            reportError(ctx, 530);
        } catch (Throwable e) {
            reportError(ctx, 450);
        } finally {
            event.setHandled();
        }
    }
}
