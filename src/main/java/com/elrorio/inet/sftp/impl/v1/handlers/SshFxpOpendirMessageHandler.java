/*
 * Opens a directory listing for a client. handle(SshFxpOpendir) reads the whole listing from the
 * store once, copies it into a DirectoryEntry, registers that entry on the connection under a new
 * handle and sends the handle back. Readdir requests later look the entry up by that handle and
 * page through it, so the client sees the listing as it was at open time. Store exceptions map to
 * no-such-file, permission-denied or failure statuses, and the message is marked handled on every
 * path.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.OperationContextHolder;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.sftp.impl.DirectoryEntry;
import com.elrorio.inet.sftp.impl.SftpSessionParameters;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpHandleAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpOpendirAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpHandle;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpOpendir;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFileAccessException2;
import com.elrorio.inet.vfs.VirtualFileIOException;
import com.elrorio.inet.vfs.VirtualFileStore;

import java.util.Collection;
import java.util.LinkedList;

public class SshFxpOpendirMessageHandler extends AbstractSshFxpHandler
        implements SshFxpOpendir.Handler {

    private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[]{
            new SshFxpOpendirAssembler(),
            new SshFxpHandleAssembler(),
            new SshFxpStatusAssembler()
    };

    public SshFxpOpendirMessageHandler(VirtualFileStore virtualFileStore) {
        super(virtualFileStore);
    }

    public void handle(ProtocolEvent event) {
        ConnectionContext connectionContext = event.getState();
        connectionContext.bind(SshFxpOpendir.class, this);
        setAssemblers(connectionContext, assemblers);
    }

    public void handle(SshFxpOpendir message) {
        ConnectionContext connectionContext = message.getContext();
        try {
            SessionContext sessionContext = (SessionContext) OperationContextHolder.OPERATION_CONTEXT.get(connectionContext);
            Collection files = operationService.listDirectory(
                    sessionContext, message.getPathString());
            // The LinkedList constructor copies the collection, so the entry owns a list that does
            // not depend on what the store returned.
            DirectoryEntry entry = new DirectoryEntry(
                    connectionContext, new LinkedList(files));
            // The entry is passed to nextFileHandle and is also stored as a connection attribute
            // under the returned array; the handle is sent only after both steps succeed.
            byte[] hashCode = SftpSessionParameters.nextFileHandle(connectionContext, entry);
            // Arrays do not override equals, so a byte array key is compared by identity, and this
            // attribute can be found only through this same array object.
            connectionContext.setAttribute(hashCode, entry);
            sendHandleMessage(connectionContext, message.getId(), hashCode);
        } catch (VirtualFileAccessException2 vfae) {
            // Clauses are tried in order, so an exception that matches both vfs types is reported
            // as no-such-file.
            sendInvalidPathMessage(connectionContext, message.getId());
        } catch (VirtualFileIOException vfioe) {
            sendPermissionDeniedMessage(connectionContext, message.getId());
        } catch (Throwable t) {
            sendErrorMessage(connectionContext, message.getId(), t);
        } finally {
            message.setHandled();
        }
    }

    protected void sendHandleMessage(ConnectionContext connectionContext, long messageId, byte[] handle) {
        SshFxpHandle status = new SshFxpHandle(connectionContext, messageId, handle);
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
