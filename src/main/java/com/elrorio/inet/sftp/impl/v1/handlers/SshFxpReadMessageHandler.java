/*
 * Serves reads on a file opened earlier. The request's handle is resolved to the FileOperation
 * registered at open time, and the result of readData for the requested offset and length decides
 * the reply. A byte array becomes a data reply, null becomes an end-of-file status, and any
 * exception becomes a failure status; the message is marked handled in every case.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.sftp.impl.FileOperation;
import com.elrorio.inet.sftp.impl.SftpSessionParameters;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpDataAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpReadAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpData;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpRead;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.vfs.VirtualFileStore;

public class SshFxpReadMessageHandler
        extends AbstractSshFxpHandler
        implements SshFxpRead.Handler {

    private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[]{
            new SshFxpReadAssembler(),
            new SshFxpDataAssembler(),
            new SshFxpStatusAssembler()
    };

    public SshFxpReadMessageHandler(VirtualFileStore virtualFileStore) {
        super(virtualFileStore);
    }

    public void handle(ProtocolEvent event) {
        ConnectionContext connectionContext = event.getState();
        connectionContext.bind(SshFxpRead.class, this);
        setAssemblers(connectionContext, assemblers);
    }

    public void handle(SshFxpRead message) {
        ConnectionContext connectionContext = message.getContext();
        try {
            // If the handle stores something other than a FileOperation, the cast throws and the
            // catch-all answers with failure instead of a more specific status.
            FileOperation entry = (FileOperation) SftpSessionParameters.getOperation(
                    message.getHandle(), connectionContext);
            byte[] data = entry.readData(message.getOffset(), message.getLength());
            // Null is the end-of-file signal from readData; an empty array is not null, so it is
            // still sent as a data reply.
            if (data != null) {
                sendDataMessage(connectionContext, message.getId(), data);
            } else {
                sendEOFMessage(connectionContext, message.getId());
            }
        } catch (Throwable t) {
            sendErrorMessage(connectionContext, message.getId());
        } finally {
            message.setHandled();
        }
    }

    protected void sendDataMessage(ConnectionContext connectionContext, long messageId, byte[] data) {
        SshFxpData status = new SshFxpData(connectionContext, messageId, data);
        status.send();
    }

    protected void sendEOFMessage(ConnectionContext connectionContext, long messageId) {
        SshFxpStatus status = new SshFxpStatus(connectionContext, messageId, 1); // SSH_FX_EOF
        status.send();
    }

    protected void sendErrorMessage(ConnectionContext connectionContext, long messageId) {
        SshFxpStatus status = new SshFxpStatus(connectionContext, messageId, 4); // SSH_FX_FAILURE
        status.send();
    }
}
