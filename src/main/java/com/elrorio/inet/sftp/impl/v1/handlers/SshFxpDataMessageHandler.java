/*
 * Replies to each incoming data message with status code 8, without reading or storing its
 * payload. When a protocol event arrives, the handler binds itself as the data-message handler in
 * that connection's context and registers the data and status assemblers used to decode the
 * request and encode the reply.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpDataAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpData;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.vfs.VirtualFileStore;

/**
 * A server data message handler
 */
public class SshFxpDataMessageHandler extends AbstractSshFxpHandler implements SshFxpData.Handler {

  private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[] {
          new SshFxpDataAssembler(),
          new SshFxpStatusAssembler() };

  public SshFxpDataMessageHandler(VirtualFileStore operationService) {
    super(operationService);
  }

  public void handle(ProtocolEvent evt) {
    ConnectionContext ctx = evt.getState();

    // Binding is done per connection context, so each connection that raises the event gets its
    // own registration.
    ctx.bind(SshFxpData.class, this);
    setAssemblers(ctx, assemblers);
  }

  public void handle(SshFxpData message) {
    sendStatusMessage(message.getContext(), message.getId());
    // setHandled comes after send, so the reply has been issued before the message is marked
    // handled.
    message.setHandled();
  }

  protected void sendStatusMessage(ConnectionContext ctx, long id) {
    new SshFxpStatus(ctx, id, 8).send();
  }
}
