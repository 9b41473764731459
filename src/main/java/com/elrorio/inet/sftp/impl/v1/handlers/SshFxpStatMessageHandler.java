/*
 * Answers a client request for a file's attributes. handle(ProtocolEvent) binds this object as the
 * SshFxpStat handler on the connection and installs assemblers for the request, the attributes
 * reply and the status reply. handle(SshFxpStat) resolves the path through the connection's
 * session context and sends either the file's attributes or a status code. It reports exceptions
 * the same way as the setstat handler, and marks the request handled on every outcome.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.OperationContextHolder;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpAttrsAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.Attrs;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpAttrs;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStat;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileAccessException2;
import com.elrorio.inet.vfs.VirtualFileIOException;
import com.elrorio.inet.vfs.VirtualFileStore;

public class SshFxpStatMessageHandler extends AbstractSshFxpHandler implements SshFxpStat.Handler {

    /**
     * Three assemblers, because a stat request can be answered by either an attributes message or
     * a status message.
     */
    private static final SshFxpAssembler[] assemblers = {new SshFxpStatAssembler(), new SshFxpAttrsAssembler(), new SshFxpStatusAssembler()};

    public SshFxpStatMessageHandler(VirtualFileStore fileStore) {
        super(fileStore);
    }

    public void handle(ProtocolEvent event) {
        ConnectionContext ctx = event.getState();

        ctx.bind(SshFxpStat.class, this);

        setAssemblers(ctx, assemblers);
    }

    public void handle(SshFxpStat stat) {
        ConnectionContext ctx = stat.getConnection();

        try {
            SessionContext session = (SessionContext) OperationContextHolder.OPERATION_CONTEXT.get(ctx);
            VirtualFile file = operationService.resolveFile(session, stat.getPathString());

            // A path can resolve to a file object that does not exist; that case gets the same
            // code 2 reply as an access failure.
            if (file.exists()) {
                sendAttrsMessage(ctx, stat.getId(), file);
            } else {
                sendInvalidPathMessage(ctx, stat.getId());
            }
        } catch (VirtualFileAccessException2 accessException) {
            sendInvalidPathMessage(ctx, stat.getId());
        } catch (VirtualFileIOException ioException) {
            sendPermissionDeniedMessage(ctx, stat.getId());
        } catch (Throwable e) {
            sendErrorMessage(ctx, stat.getId(), e);
        } finally {
            stat.setHandled();
        }
    }

    /**
     * Attrs is built from the file's info, so a directory's reply carries no size and the access
     * time equals the modification time.
     */
    protected void sendAttrsMessage(ConnectionContext ctx, long id, VirtualFile file) {
        new SshFxpAttrs(ctx, id, new Attrs(file.getFileInfo())).send();
    }

    protected void sendInvalidPathMessage(ConnectionContext ctx, long id) {
        new SshFxpStatus(ctx, id, 2).send();
    }

    protected void sendPermissionDeniedMessage(ConnectionContext ctx, long id) {
        new SshFxpStatus(ctx, id, 3).send();
    }

    /**
     * The Throwable is not included in the reply; only code 4 is sent.
     */
    protected void sendErrorMessage(ConnectionContext ctx, long id, Throwable e) {
        new SshFxpStatus(ctx, id, 4).send();
    }

}
