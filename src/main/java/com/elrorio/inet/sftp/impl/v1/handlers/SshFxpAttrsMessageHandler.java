/*
 * Answers every incoming attributes message with status code 8 and ignores the message's contents.
 * The handler activates on a protocol event: it binds itself in the connection context as the
 * handler for that message class, and it registers the attributes and status assemblers. That
 * registration lets the message be parsed and the status reply be encoded.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpAttrsAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpAttrs;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.vfs.VirtualFileStore;

/**
 * A server attrs message handler
 */
public class SshFxpAttrsMessageHandler extends AbstractSshFxpHandler implements SshFxpAttrs.Handler {

  private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[] {
          new SshFxpAttrsAssembler(),
          new SshFxpStatusAssembler() };

  public SshFxpAttrsMessageHandler(VirtualFileStore operationService) {
    super (operationService);
  }

  public void handle(ProtocolEvent evt) {
    ConnectionContext ctx = evt.getState();

    // Binding and assembler registration both go into the same per-connection context, so this
    // handler applies only to the connection that raised the event.
    ctx.bind(SshFxpAttrs.class, this);
    setAssemblers(ctx, assemblers);
  }

  public void handle(SshFxpAttrs message) {
    sendStatusMessage(message.getContext(), message.getId());
    // The message is marked handled only after the reply has been sent.
    message.setHandled();
  }

  protected void sendStatusMessage(ConnectionContext ctx, long id) {
    new SshFxpStatus(ctx, id, 8).send();
  }
}
