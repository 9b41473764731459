/*
 * Pages through a listing opened earlier. The request's handle is resolved to its DirectoryEntry,
 * and nextFiles on that entry supplies the next batch. A non-null batch is turned item by item
 * into Name records and sent as one name reply; null gives an end-of-file status, and any
 * exception gives failure. The message is marked handled on every path.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.sftp.impl.DirectoryEntry;
import com.elrorio.inet.sftp.impl.SftpSessionParameters;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpNameAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpReaddirAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.Name;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpName;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpReaddir;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.util.FileInfo;

import java.util.List;

public class SshFxpReaddirMessageHandler extends AbstractSshFxpHandler
        implements SshFxpReaddir.Handler {

    private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[]{
            new SshFxpReaddirAssembler(),
            new SshFxpNameAssembler(),
            new SshFxpStatusAssembler()
    };

    public SshFxpReaddirMessageHandler(VirtualFileStore virtualFileStore) {
        super(virtualFileStore);
    }

    public void handle(ProtocolEvent event) {
        ConnectionContext connectionContext = event.getState();
        connectionContext.bind(SshFxpReaddir.class, this);
        setAssemblers(connectionContext, assemblers);
    }

    public void handle(SshFxpReaddir message) {
        ConnectionContext connectionContext = message.getContext();
        try {
            DirectoryEntry entry = (DirectoryEntry) SftpSessionParameters.getOperation(
                    message.getHandle(), connectionContext);
            // A non-null empty list does not end the listing; it produces a name reply with zero
            // names.
            List files = entry.nextFiles();
            if (files != null) {
                sendNameMessage(connectionContext, message.getId(), files);
            } else {
                sendEOFMessage(connectionContext, message.getId());
            }
        } catch (Throwable t) {
            // A failed cast, a missing handle and a conversion error all end here with the same
            // failure code.
            sendErrorMessage(connectionContext, message.getId());
        } finally {
            message.setHandled();
        }
    }

    /**
     * Builds the Name array in list order, one entry per FileInfo, so the reply keeps the order
     * that nextFiles returned.
     */
    protected void sendNameMessage(ConnectionContext connectionContext, long messageId, List<FileInfo> files) {
        Name[] names = new Name[files.size()];
        for (int i = 0; i < names.length; i++) {
            // The raw List from nextFiles reaches this typed parameter unchecked, so an element
            // that is not a FileInfo throws here; that happens inside the caller's try, and the
            // client gets the failure status.
            names[i] = new Name(files.get(i));
        }
        SshFxpName status = new SshFxpName(connectionContext, messageId, names);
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
