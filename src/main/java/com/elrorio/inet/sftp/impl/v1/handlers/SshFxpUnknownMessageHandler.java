/*
 * Catches messages that the connection decoded as SshFxpUnknown. After binding itself for that
 * type and installing a status assembler, it answers each one with a code 8 status reply under the
 * message's id. It then marks the message handled.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.SshFxpUnknown;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.vfs.VirtualFileStore;

public class SshFxpUnknownMessageHandler extends AbstractSshFxpHandler implements SshFxpUnknown.Handler {

    /**
     * Only a status assembler is needed, since the single reply here is a status message.
     */
    private static final SshFxpAssembler[] assemblers = {new SshFxpStatusAssembler()};

    public SshFxpUnknownMessageHandler(VirtualFileStore fileStore) {
        super(fileStore);
    }

    public void handle(ProtocolEvent event) {
        ConnectionContext ctx = event.getState();

        ctx.bind(SshFxpUnknown.class, this);

        setAssemblers(ctx, assemblers);
    }

    /**
     * No exception handling: if sending fails, the exception propagates and setHandled is skipped.
     */
    public void handle(SshFxpUnknown unknown) {
        sendStatusMessage(unknown.getConnection(), unknown.getId());
        unknown.setHandled();
    }

    protected void sendStatusMessage(ConnectionContext ctx, long id) {
        // The id is taken from the unknown message, so the client can still match the reply to
        // what it sent.
        new SshFxpStatus(ctx, id, 8).send();
    }


}
