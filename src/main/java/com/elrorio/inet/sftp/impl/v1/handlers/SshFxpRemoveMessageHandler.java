/*
 * Serves a file-removal request. After handle(ProtocolEvent) binds this handler to SshFxpRemove on
 * the connection and installs the request and status assemblers, each removal request reaches
 * handle(SshFxpRemove). That method takes the session context stored on the connection, asks
 * operationService to delete the named file and sends one status reply with the request's id.
 * Store exceptions are mapped to status codes by type, and the message is marked handled even when
 * sending a reply throws.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.OperationContextHolder;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpRemoveAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpRemove;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFileAccessException2;
import com.elrorio.inet.vfs.VirtualFileIOException;
import com.elrorio.inet.vfs.VirtualFileStore;

public class SshFxpRemoveMessageHandler extends AbstractSshFxpHandler
        implements SshFxpRemove.Handler {

    /**
     * Static and shared across all instances and connections; it lists the request assembler and
     * the assembler for the only reply type used here.
     */
    private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[]{
            new SshFxpRemoveAssembler(),
            new SshFxpStatusAssembler()
    };

    public SshFxpRemoveMessageHandler(VirtualFileStore virtualFileStore) {
        super(virtualFileStore);
    }

    public void handle(ProtocolEvent event) {
        ConnectionContext connectionContext = event.getState();
        connectionContext.bind(SshFxpRemove.class, this);
        setAssemblers(connectionContext, assemblers);
    }

    public void handle(SshFxpRemove message) {
        ConnectionContext connectionContext = message.getContext();
        try {
            // A value of another type under the operation context key makes this cast throw, and
            // the catch-all reports that as failure.
            SessionContext sessionContext = (SessionContext) OperationContextHolder.OPERATION_CONTEXT.get(connectionContext);
            operationService.deleteFile(sessionContext, message.getFilenameString());
            sendOKMessage(connectionContext, message.getId());
        } catch (VirtualFileAccessException2 vfae) {
            sendInvalidPathMessage(connectionContext, message.getId());
        } catch (VirtualFileIOException vfioe) {
            sendPermissionDeniedMessage(connectionContext, message.getId());
        } catch (Throwable t) {
            sendErrorMessage(connectionContext, message.getId(), t);
        } finally {
            message.setHandled();
        }
    }

    protected void sendOKMessage(ConnectionContext connectionContext, long messageId) {
        SshFxpStatus status = new SshFxpStatus(connectionContext, messageId, 0); // SSH_FX_OK
        status.send();
    }

    protected void sendInvalidPathMessage(ConnectionContext connectionContext, long messageId) {
        SshFxpStatus status = new SshFxpStatus(connectionContext, messageId, 2); // SSH_FX_NO_SUCH_FILE
        status.send();
    }

    protected void sendPermissionDeniedMessage(ConnectionContext connectionContext, long messageId) {
        SshFxpStatus status = new SshFxpStatus(connectionContext, messageId, 3); // SSH_FX_PERMISSION_DENIED
        status.send();
    }

    protected void sendErrorMessage(ConnectionContext connectionContext, long messageId, Throwable t) {
        SshFxpStatus status = new SshFxpStatus(connectionContext, messageId, 4); // SSH_FX_FAILURE
        status.send();
    }
}
