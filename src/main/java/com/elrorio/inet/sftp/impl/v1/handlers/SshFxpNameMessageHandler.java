/*
 * Replies to every incoming SshFxpName with an unsupported-operation status that carries the same
 * id, once handle(ProtocolEvent) has bound this handler to that message type on the connection and
 * installed its assemblers; no store operation is performed.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpNameAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpName;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.vfs.VirtualFileStore;

public class SshFxpNameMessageHandler extends AbstractSshFxpHandler
        implements SshFxpName.Handler {

    /**
     * Static and shared by all instances: the name assembler for the incoming message and the
     * status assembler for the reply.
     */
    private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[]{
            new SshFxpNameAssembler(),
            new SshFxpStatusAssembler()
    };

    public SshFxpNameMessageHandler(VirtualFileStore virtualFileStore) {
        super(virtualFileStore);
    }

    public void handle(ProtocolEvent event) {
        ConnectionContext connectionContext = event.getState();
        connectionContext.bind(SshFxpName.class, this);
        setAssemblers(connectionContext, assemblers);
    }

    public void handle(SshFxpName message) {
        // There is no try or finally here, so setHandled runs only when the status send returns
        // normally.
        sendStatusMessage(message.getContext(), message.getId());
        message.setHandled();
    }

    protected void sendStatusMessage(ConnectionContext connectionContext, long messageId) {
        SshFxpStatus status = new SshFxpStatus(connectionContext, messageId, 8); // SSH_FX_OP_UNSUPPORTED
        status.send();
    }
}
