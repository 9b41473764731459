/*
 * Handles a status message that arrives from the client side by binding itself for SshFxpStatus
 * and replying with code 8 under the incoming message's id. The reply is sent and the message
 * marked handled with no error handling around them.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.vfs.VirtualFileStore;

public class SshFxpStatusMessageHandler extends AbstractSshFxpHandler implements SshFxpStatus.Handler {

    private static final SshFxpAssembler[] assemblers = {new SshFxpStatusAssembler()};

    public SshFxpStatusMessageHandler(VirtualFileStore fileStore) {
        super(fileStore);
    }

    public void handle(ProtocolEvent event) {
        ConnectionContext ctx = event.getState();

        ctx.bind(SshFxpStatus.class, this);

        setAssemblers(ctx, assemblers);
    }

    /**
     * Marking the message handled happens only after sending; if sending throws, setHandled is not
     * reached.
     */
    public void handle(SshFxpStatus status) {
        sendStatusMessage(status.getConnection(), status.getId());
        status.setHandled();
    }

    protected void sendStatusMessage(ConnectionContext ctx, long id) {
        // Uses code 8, the same code the handler for unrecognised messages sends.
        new SshFxpStatus(ctx, id, 8).send();
    }


}
