/*
 * Opens a file for a client and hands back a handle. handle(SshFxpOpen) calls createFileEntry,
 * which resolves the path in the session's store, applies the exclusive, truncate and create
 * flags, and builds a reading or writing FileOperation. SftpSessionParameters.nextFileHandle
 * registers that operation on the connection and returns the handle bytes that read requests later
 * pass back to find it. Failures become one status reply chosen by exception type, and the message
 * is marked handled in every case.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.OperationContextHolder;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.sftp.impl.FileOperation;
import com.elrorio.inet.sftp.impl.SftpSessionParameters;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpHandleAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpOpenAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpHandle;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpOpen;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileAccessException2;
import com.elrorio.inet.vfs.VirtualFileIOException;
import com.elrorio.inet.vfs.VirtualFileNotFoundException2;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.OutputStream;

public class SshFxpOpenMessageHandler
        extends AbstractSshFxpHandler
        implements SshFxpOpen.Handler {

    private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[]{
            new SshFxpOpenAssembler(),
            new SshFxpHandleAssembler(),
            new SshFxpStatusAssembler()
    };

    public SshFxpOpenMessageHandler(VirtualFileStore virtualFileStore) {
        super(virtualFileStore);
    }

    public void handle(ProtocolEvent event) {
        ConnectionContext connectionContext = event.getState();
        connectionContext.bind(SshFxpOpen.class, this);
        setAssemblers(connectionContext, assemblers);
    }

    /**
     * On success the reply is a handle message, not a status; each error branch sends one
     * status.
     */
    public void handle(SshFxpOpen message) {
        ConnectionContext connectionContext = message.getContext();
        try {
            // The handle is registered only after createFileEntry returns, so a request that
            // throws while opening leaves no handle on the connection.
            byte[] hashCode = SftpSessionParameters.nextFileHandle(
                    connectionContext, createFileEntry(connectionContext, message));
            sendHandleMessage(connectionContext, message.getId(), hashCode);
        } catch (VirtualFileAccessException2 vfae) {
            sendInvalidPathMessage(connectionContext, message.getId());
        } catch (VirtualFileNotFoundException2 vfnfe) {
            sendInvalidPathMessage(connectionContext, message.getId());
        } catch (VirtualFileIOException vfioe) {
            sendPermissionDeniedMessage(connectionContext, message.getId());
        } catch (Throwable t) {
            // The plain IOExceptions that createFileEntry throws for an exclusive-create conflict
            // or a bad flag combination are not instances of the vfs exception types, so they end
            // here with the failure status.
            sendErrorMessage(connectionContext, message.getId(), t);
        } finally {
            message.setHandled();
        }
    }

    protected FileOperation createFileEntry(ConnectionContext connectionContext, SshFxpOpen message) throws Exception {

        SessionContext sessionContext = (SessionContext) OperationContextHolder.OPERATION_CONTEXT.get(connectionContext);
        VirtualFile target = operationService.resolveFile(sessionContext, message.getFilenameString());
        // Existence is checked once, and every flag check below uses this value, even after
        // truncateFile or createFile has run.
        boolean targetExists = target.exists();

        // Because of the else-if, exclusive create wins over truncate: an existing file with both
        // flags set fails without being truncated.
        if (targetExists && message.createExclusive()) {
            throw new IOException();
        } else if (targetExists && message.truncateFile()) {
            truncateFile(sessionContext, target);
        }

        // When the file is missing and the create flag is clear, createFile is skipped and the
        // code still goes on to build an entry for the missing target.
        if (!targetExists && message.createFile()) {
            createFile(sessionContext, target);
        }

        // Read wins: with both read and write set, a reading entry is returned and the append flag
        // is ignored; with neither set, an IOException is thrown, which gives the failure status.
        if (message.readFile()) {
            return FileOperation.createReadingEntry(
                    connectionContext, operationService, sessionContext, target);
        } else if (message.writeFile()) {
            return FileOperation.createWritingEntry(
                    connectionContext, operationService, sessionContext, target, message.appendFile());
        } else {
            throw new IOException();
        }
    }

    protected void truncateFile(SessionContext sessionContext, VirtualFile target) throws Exception {
        // Opens an output stream on the target's path at position 0 and closes it at once without
        // writing, so any change to the file comes from what the store's openOutputStream does
        // when it opens.
        OutputStream out = operationService.openOutputStream(
                sessionContext, target.getPath(), 0);
        IOTools.close(out);
    }

    protected void createFile(SessionContext sessionContext, VirtualFile target) throws Exception {
        // Runs the same open-and-close sequence as truncateFile, here only for a target that did
        // not exist.
        OutputStream out = operationService.openOutputStream(
                sessionContext, target.getPath(), 0);
        IOTools.close(out);
    }

    protected void sendHandleMessage(ConnectionContext connectionContext, long messageId, byte[] handle) {
        SshFxpHandle status = new SshFxpHandle(connectionContext, messageId, handle);
        status.send();
    }

    protected void sendInvalidPathMessage(ConnectionContext connectionContext, long messageId) {
        SshFxpStatus status = new SshFxpStatus(connectionContext, messageId, 2); // SSH_FX_NO_SUCH_FILE
        status.send();
    }

    protected void sendDlpRuleMatchedMessage(ConnectionContext connectionContext, long messageId) {
        SshFxpStatus status = new SshFxpStatus(connectionContext, messageId, 3); // SSH_FX_PERMISSION_DENIED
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
