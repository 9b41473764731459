/*
 * Answers a path request with a single name entry. The path is resolved through the session's
 * store, the resolved file's FileInfo is taken, its name is overwritten with the resolved path,
 * and that entry is sent as a name reply. Any exception produces a failure status, with no
 * separate codes for missing paths or access errors, and the message is marked handled on every
 * path.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.OperationContextHolder;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpNameAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpRealpathAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.Name;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpName;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpRealpath;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.inet.vfs.VirtualPathTools;
import com.elrorio.util.FileInfo;

public class SshFxpRealpathMessageHandler extends AbstractSshFxpHandler
        implements SshFxpRealpath.Handler {

    private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[]{
            new SshFxpRealpathAssembler(),
            new SshFxpNameAssembler(),
            new SshFxpStatusAssembler()
    };

    public SshFxpRealpathMessageHandler(VirtualFileStore virtualFileStore) {
        super(virtualFileStore);
    }

    public void handle(ProtocolEvent event) {
        ConnectionContext connectionContext = event.getState();
        connectionContext.bind(SshFxpRealpath.class, this);
        setAssemblers(connectionContext, assemblers);
    }

    public void handle(SshFxpRealpath message) {
        ConnectionContext connectionContext = message.getContext();
        try {
            SessionContext sessionContext = (SessionContext) OperationContextHolder.OPERATION_CONTEXT.get(connectionContext);
            VirtualFile file = operationService.resolveFile(sessionContext, message.getPathString());
            FileInfo info = file.getFileInfo();
            // An empty resolved path would give an empty name, so the separator string is used
            // instead; a path of length 0 is sent as the separator, and any other path is sent
            // unchanged.
            String name = file.getPath().length() != 0 ? file.getPath() : VirtualPathTools.getSeparator();
            // setName changes the FileInfo object that getFileInfo returned, so the name sent is
            // the resolved path and not the name the info held before.
            info.setName(name);
            sendNameMessage(connectionContext, message.getId(), info);
        } catch (Throwable t) {
            sendErrorMessage(connectionContext, message.getId());
        } finally {
            message.setHandled();
        }
    }

    protected void sendNameMessage(ConnectionContext connectionContext, long messageId, FileInfo file) {
        // Exactly one name is sent, even though the reply type carries an array.
        Name[] names = new Name[]{new Name(file)};
        SshFxpName status = new SshFxpName(connectionContext, messageId, names);
        status.send();
    }

    protected void sendErrorMessage(ConnectionContext connectionContext, long messageId) {
        SshFxpStatus status = new SshFxpStatus(connectionContext, messageId, 4); // SSH_FX_FAILURE
        status.send();
    }
}
