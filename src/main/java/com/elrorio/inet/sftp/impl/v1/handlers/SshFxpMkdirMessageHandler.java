/*
 * Serves a directory-creation request. handle(ProtocolEvent) binds this handler to SshFxpMkdir on
 * the connection and installs the request and status assemblers, and after that each SshFxpMkdir
 * reaches handle(SshFxpMkdir). That method reads the session context stored on the connection,
 * asks operationService to create the directory at the requested path and sends one status reply
 * with the request id. Store exceptions are mapped to status codes by their type, and the message
 * is marked handled even when sending a reply throws.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.OperationContextHolder;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpMkdirAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpMkdir;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFileAccessException2;
import com.elrorio.inet.vfs.VirtualFileIOException;
import com.elrorio.inet.vfs.VirtualFileStore;

public class SshFxpMkdirMessageHandler extends AbstractSshFxpHandler
        implements SshFxpMkdir.Handler {

    /**
     * This array is static, so every instance and connection shares it; it holds the assembler for
     * the incoming request and the one for the only reply type sent here.
     */
    private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[]{
            new SshFxpMkdirAssembler(),
            new SshFxpStatusAssembler()
    };

    public SshFxpMkdirMessageHandler(VirtualFileStore virtualFileStore) {
        super(virtualFileStore);
    }

    public void handle(ProtocolEvent event) {
        ConnectionContext connectionContext = event.getState();
        connectionContext.bind(SshFxpMkdir.class, this);
        setAssemblers(connectionContext, assemblers);
    }

    public void handle(SshFxpMkdir message) {
        ConnectionContext connectionContext = message.getContext();
        try {
            // The session comes from the connection, so the directory is created under whatever
            // session was registered there; a value of another type under this key makes the cast
            // throw, and the catch-all turns that into the failure status.
            SessionContext sessionContext = (SessionContext) OperationContextHolder.OPERATION_CONTEXT.get(connectionContext);
            operationService.createDirectory(sessionContext, message.getPathString());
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
