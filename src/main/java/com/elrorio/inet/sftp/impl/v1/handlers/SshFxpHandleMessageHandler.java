/*
 * Responds to every incoming handle message with status code 8 and does not inspect the handle it
 * carries. When the protocol event fires, the handler binds itself in the connection context for
 * handle messages, then registers the handle and status assemblers so the message can be decoded
 * and the reply encoded.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpHandleAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpHandle;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.vfs.VirtualFileStore;

/**
 * A server handle message handler
 */
public class SshFxpHandleMessageHandler extends AbstractSshFxpHandler implements SshFxpHandle.Handler {

  private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[] {
          new SshFxpHandleAssembler(),
          new SshFxpStatusAssembler() };

  public SshFxpHandleMessageHandler(VirtualFileStore operationService) {
    super(operationService);
  }

  public void handle(ProtocolEvent evt) {
    ConnectionContext ctx = evt.getState();

    // Binding and registration both target the event's own context, so only that connection is
    // affected.
    ctx.bind(SshFxpHandle.class, this);
    setAssemblers(ctx, assemblers);
  }

  public void handle(SshFxpHandle message) {
    sendStatusMessage(message.getContext(), message.getId());
    // The reply is sent first and the message is marked handled afterwards; this method has no
    // error handling.
    message.setHandled();
  }

  protected void sendStatusMessage(ConnectionContext ctx, long id) {
    new SshFxpStatus(ctx, id, 8).send();
  }
}
