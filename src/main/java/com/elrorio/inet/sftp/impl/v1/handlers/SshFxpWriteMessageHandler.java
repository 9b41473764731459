/*
 * Writes client data into a previously opened file. After binding itself for SshFxpWrite and
 * installing the write and status assemblers, handle(SshFxpWrite) finds the operation for the
 * request's handle in the session parameters. It writes the data at the given offset and replies
 * with code 0. Any failure is answered with code 4, and the request is always marked handled.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.sftp.impl.FileOperation;
import com.elrorio.inet.sftp.impl.SftpSessionParameters;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpWriteAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpWrite;
import com.elrorio.inet.vfs.VirtualFileStore;

public class SshFxpWriteMessageHandler extends AbstractSshFxpHandler implements SshFxpWrite.Handler {

    private static final SshFxpAssembler[] assemblers = {new SshFxpWriteAssembler(), new SshFxpStatusAssembler()};

    public SshFxpWriteMessageHandler(VirtualFileStore fileStore) {
        super(fileStore);
    }

    public void handle(ProtocolEvent event) {
        ConnectionContext ctx = event.getState();
        ctx.bind(SshFxpWrite.class, this);
        setAssemblers(ctx, assemblers);
    }

    public void handle(SshFxpWrite write) {
        ConnectionContext ctx = write.getConnection();

        try {
            // If the lookup throws, returns null or returns something other than a FileOperation,
            // the resulting exception lands in the catch below and the client gets code 4.
            FileOperation operation = (FileOperation) SftpSessionParameters.getOperation(write.getHandle(), ctx);
            // The offset comes from the client, e.g. offset 4096 with 1024 bytes of data covers
            // bytes 4096 to 5119 of the file.
            operation.writeData(write.getOffset(), write.getData());
            sendOKMessage(ctx, write.getId());
        } catch (Throwable e) {
            // Unlike the stat and setstat handlers, access and I/O failures are not told apart;
            // every failure is answered with this one code.
            sendErrorMessage(ctx, write.getId());
        } finally {
            write.setHandled();
        }
    }

    protected void sendOKMessage(ConnectionContext ctx, long id) {
        new SshFxpStatus(ctx, id, 0).send();
    }

    protected void sendErrorMessage(ConnectionContext ctx, long id) {
        new SshFxpStatus(ctx, id, 4).send();
    }
}
