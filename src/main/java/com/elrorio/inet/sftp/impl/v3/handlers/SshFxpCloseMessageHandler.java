/*
 * Adapts the v1 close handler to v3 framing by registering SshFxpClose with this instance on the
 * connection and installing the close-request and v3 status assemblers. The one status reply it
 * defines carries code 0 and the request id. Unlike its sibling handlers, it needs no decoded
 * constants, so it has no string table and no unscramble method.
 */
package com.elrorio.inet.sftp.impl.v3.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpCloseAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpClose;
import com.elrorio.inet.sftp.impl.v3.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v3.messages.SshFxpStatus;
import com.elrorio.inet.vfs.VirtualFileStore;

public class SshFxpCloseMessageHandler extends com.elrorio.inet.sftp.impl.v1.handlers.SshFxpCloseMessageHandler {

    public SshFxpCloseMessageHandler(VirtualFileStore vfs) {
        super(vfs);
    }

    @Override
    public void handle(ProtocolEvent event) {
        // The state taken from the event is the per-connection context, so the registration made
        // here is scoped to that connection.
        ConnectionContext context = event.getState();
        context.bind(SshFxpClose.class, this);
        setAssemblers(context, assemblers);
    }

    @Override
    protected void sendStatusMessage(ConnectionContext context, long id) {
        // Code 0 is sent with literal text and tag instead of decoded constants, since this reply
        // needs no descriptive text.
        new SshFxpStatus(context, id, 0, "", "").send();
    }

    /**
     * Two assemblers are installed: one for the incoming close request and one for the status
     * reply sent back.
     */
    private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[]{
            new SshFxpCloseAssembler(),
            new SshFxpStatusAssembler()
    };
}
