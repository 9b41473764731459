/*
 * Services close requests by looking up the operation stored in the session under the request's
 * handle and closing it. A status reply with code 0 follows. On a protocol event, the handler
 * binds itself for close messages and registers the close and status assemblers in the connection
 * context.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.sftp.impl.Operation;
import com.elrorio.inet.sftp.impl.SftpSessionParameters;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpCloseAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpClose;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.vfs.VirtualFileStore;

/**
 * A server close message handler
 */
public class SshFxpCloseMessageHandler extends AbstractSshFxpHandler implements SshFxpClose.Handler {

  private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[] {
          new SshFxpCloseAssembler(),
          new SshFxpStatusAssembler() };

  public SshFxpCloseMessageHandler(VirtualFileStore operationService) {
    super (operationService);
  }

  public void handle(ProtocolEvent evt) {
    ConnectionContext ctx = evt.getState();

    ctx.bind(SshFxpClose.class, this);
    setAssemblers(ctx, assemblers);
  }

  public void handle(SshFxpClose message) {
    ConnectionContext ctx = message.getContext();

    // The handle string is the key that SftpSessionParameters uses to find the operation belonging
    // to this connection.
    Operation operation = SftpSessionParameters.getOperation(message.getHandle(), ctx);

    // When no operation matches the handle, nothing is closed, but the same code 0 reply is still
    // sent.
    if (operation != null) {
      // No try block surrounds this call, so an exception thrown by close propagates before any
      // reply is sent and before setHandled runs.
      operation.close();
    }

    sendStatusMessage(ctx, message.getId());
    message.setHandled();
  }

  protected void sendStatusMessage(ConnectionContext ctx, long id) {
    new SshFxpStatus(ctx, id, 0).send();
  }
}
