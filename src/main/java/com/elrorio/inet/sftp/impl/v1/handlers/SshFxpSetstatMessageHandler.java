/*
 * Answers a client request to change a file's attributes. handle(ProtocolEvent) binds this object
 * as the handler for SshFxpSetstat on the connection and passes setAssemblers the request and
 * status assemblers. Each later request reaches handle(SshFxpSetstat), which resolves the path
 * through the connection's session context, applies the attributes and replies with a status
 * message carrying the request id. Exceptions are turned into status codes, and the request is
 * marked handled on every outcome.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.OperationContextHolder;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpSetstatAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.Attrs;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpSetstat;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFileAccessException2;
import com.elrorio.inet.vfs.VirtualFileIOException;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileStore;

import java.io.IOException;

public class SshFxpSetstatMessageHandler extends AbstractSshFxpHandler implements SshFxpSetstat.Handler {

    private static final int timeout = 1000;

    /**
     * Static, so every connection set up by any instance of this handler gets the same assembler
     * objects.
     */
    private static final SshFxpAssembler[] assemblers = {new SshFxpSetstatAssembler(), new SshFxpStatusAssembler()};

    public SshFxpSetstatMessageHandler(VirtualFileStore fileStore) {
        super(fileStore);
    }

    public void handle(ProtocolEvent event) {
        ConnectionContext ctx = event.getState();

        ctx.bind(SshFxpSetstat.class, this);

        setAssemblers(ctx, assemblers);
    }

    public void handle(SshFxpSetstat setstat) {
        ConnectionContext ctx = setstat.getConnection();

        try {
            // The operation context stored for this connection must be a SessionContext; any other
            // type throws ClassCastException, which the Throwable branch below answers with code
            // 4.
            SessionContext session = (SessionContext) OperationContextHolder.OPERATION_CONTEXT.get(ctx);
            VirtualFile file = operationService.resolveFile(session, setstat.getPathString());
            setupAttributes(file, setstat);
            sendOKMessage(ctx, setstat.getId());
        } catch (VirtualFileAccessException2 accessException) {
            // An access failure during resolving or updating the file is answered with code 2.
            sendInvalidPathMessage(ctx, setstat.getId());
        } catch (VirtualFileIOException ioException) {
            // I/O failures are answered with code 3, not the generic code 4.
            sendPermissionDeniedMessage(ctx, setstat.getId());
        } catch (Throwable e) {
            // Any other Throwable, runtime errors included, is answered with code 4 rather than
            // propagating to the caller.
            sendErrorMessage(ctx, setstat.getId(), e);
        } finally {
            // Runs after every branch, so the request is marked handled even when sending the
            // reply itself throws.
            setstat.setHandled();
        }
    }

    /**
     * Only the modification time is applied; size, owner, group, permissions, access time and
     * extensions in the Attrs are ignored. A null mtime leaves the file unchanged and still leads
     * to a success reply.
     */
    protected void setupAttributes(VirtualFile file, SshFxpSetstat setstat) throws IOException {

        Attrs attrs = setstat.getAttrs();
        Long mtime = attrs.getMtime();

        // The wire value is in seconds and setLastModified takes milliseconds, e.g. 60 becomes
        // 60000.
        if (mtime != null) {
            // mtime is given in seconds
            file.setLastModified(mtime.longValue() * 1000);
        }

    }

    /**
     * The reply reuses the request id so the client can match it to its request.
     */
    protected void sendOKMessage(ConnectionContext ctx, long id) {
        new SshFxpStatus(ctx, id, 0).send();
    }

    protected void sendInvalidPathMessage(ConnectionContext ctx, long id) {
        new SshFxpStatus(ctx, id, 2).send();
    }

    protected void sendPermissionDeniedMessage(ConnectionContext ctx, long id) {
        new SshFxpStatus(ctx, id, 3).send();
    }

    /**
     * Code 4 is sent whatever the Throwable is.
     */
    protected void sendErrorMessage(ConnectionContext ctx, long id, Throwable e) {
        new SshFxpStatus(ctx, id, 4).send();
    }

}
