/*
 * Serves SFTP rename requests. handle(ProtocolEvent) registers this object as the SshFxpRename
 * handler on the connection and installs the assemblers, after which each decoded request arrives
 * at handle(SshFxpRename). That method renames through the inherited operation service using the
 * connection's session and answers with one status reply carrying the request id.
 */
package com.elrorio.inet.sftp.impl.v2.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.OperationContextHolder;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.handlers.AbstractSshFxpHandler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.sftp.impl.v2.assemblers.SshFxpRenameAssembler;
import com.elrorio.inet.sftp.impl.v2.messages.SshFxpRename;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFileAccessException2;
import com.elrorio.inet.vfs.VirtualFileIOException;
import com.elrorio.inet.vfs.VirtualFileStore;

public class SshFxpRenameMessageHandler extends
        AbstractSshFxpHandler implements SshFxpRename.Handler
{
    /**
     * Shared by every instance; the status assembler matches the SshFxpStatus replies this handler
     * sends.
     */
    private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[] {
        new SshFxpRenameAssembler(),
        new SshFxpStatusAssembler()
    };

    public SshFxpRenameMessageHandler(VirtualFileStore virtualFileStore)
    {
        super(virtualFileStore);
    }

    public void handle(ProtocolEvent event)
    {
        ConnectionContext context = event.getState();
        context.bind(SshFxpRename.class, this);
        setAssemblers(context, assemblers);
    }

    public void handle(SshFxpRename message)
    {
        ConnectionContext context = message.getConnection();

        try {
            // The session comes from the connection's operation context, not from the handler.
            SessionContext session = (SessionContext)OperationContextHolder.OPERATION_CONTEXT.get(context);
            operationService.rename(session, message.getOldpathString(), message.getNewpathString());
            sendOKMessage(context, message.getId());
        }
        catch (VirtualFileAccessException2 exception) {
            sendInvalidPathMessage(context, message.getId());
        }
        catch (VirtualFileIOException exception) {
            sendPermissionDeniedMessage(context, message.getId());
        }
        catch (Throwable exception) {
            // Also catches failures thrown by sendOKMessage, so a failed OK reply is followed by
            // an attempt to send status 4.
            sendErrorMessage(context, message.getId(), exception);
        }
        finally {
            // Runs on every path, including when sending a status reply itself throws.
            message.setHandled();
        }
    }

    protected void sendOKMessage(
        ConnectionContext context, long id)
    {
        // Status 0 is SSH_FX_OK; 2, 3 and 4 below are SSH_FX_NO_SUCH_FILE,
        // SSH_FX_PERMISSION_DENIED and SSH_FX_FAILURE.
        new SshFxpStatus(context, id, 0).send();
    }

    protected void sendInvalidPathMessage(
        ConnectionContext context, long id)
    {
        new SshFxpStatus(context, id, 2).send();
    }

    protected void sendPermissionDeniedMessage(
        ConnectionContext context, long id)
    {
        new SshFxpStatus(context, id, 3).send();
    }

    protected void sendErrorMessage(
        ConnectionContext context, long id, Throwable exception)
    {
        new SshFxpStatus(context, id, 4).send();
    }
}
