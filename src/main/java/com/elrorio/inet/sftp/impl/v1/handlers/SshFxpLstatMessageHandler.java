/*
 * Looks up a path, not a handle, and returns its attributes. The session context is taken from
 * OperationContextHolder for this connection, and the path is resolved through the file store held
 * by the base class. An existing file gets an attributes reply, a missing one gets status code 2,
 * and any exception gets status code 4. On a protocol event, the handler binds itself and
 * registers the lstat, attributes and status assemblers.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.OperationContextHolder;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpAttrsAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpLstatAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.Attrs;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpAttrs;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpLstat;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.inet.vfs.VirtualFile;

/**
 * A server lstat message handler
 */
public class SshFxpLstatMessageHandler extends AbstractSshFxpHandler implements SshFxpLstat.Handler {

  /**
   * Three assemblers are registered because the request can end in either an attributes reply or a
   * status reply.
   */
  private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[] {
          new SshFxpLstatAssembler(),
          new SshFxpAttrsAssembler(),
          new SshFxpStatusAssembler() };

  public SshFxpLstatMessageHandler(VirtualFileStore operationService) {
    super (operationService);
  }

  public void handle(ProtocolEvent evt) {
    ConnectionContext ctx = evt.getState();

    ctx.bind(SshFxpLstat.class, this);
    setAssemblers(ctx, assemblers);
  }

  public void handle(SshFxpLstat message) {
    ConnectionContext ctx = message.getContext();
    try {
      // The session context is keyed by the connection context. If the stored value is not a
      // SessionContext, the cast throws, and the request is answered with code 4.
      SessionContext sessionContext = (SessionContext)OperationContextHolder.OPERATION_CONTEXT.get(ctx);
      // Resolution may return a file object for a path that does not exist, which is why existence
      // is tested separately below.
      VirtualFile file = operationService.resolveFile(sessionContext, message.getPathString());

      // A path that resolves but does not exist gets code 2; only existing files get their
      // attributes sent.
      if (file.exists()) {
        sendAttrsMessage(ctx, message.getId(), file);
      } else {
        sendInvalidPathMessage(ctx, message.getId());
      }
    } catch (Throwable e) {
      // Any Throwable, including a failure inside resolveFile or getFileInfo, is reported as code
      // 4.
      sendErrorMessage(ctx, message.getId());
    } finally {
      // The finally block guarantees setHandled runs after every outcome, including an exception
      // raised while sending an error reply.
      message.setHandled();
    }
  }

  protected void sendAttrsMessage(ConnectionContext ctx, long id, VirtualFile file) {
    new SshFxpAttrs(ctx, id, new Attrs(file.getFileInfo())).send();
  }

  protected void sendInvalidPathMessage(ConnectionContext ctx, long id) {
    new SshFxpStatus(ctx, id, 2).send();
  }

  protected void sendErrorMessage(ConnectionContext ctx, long id) {
    new SshFxpStatus(ctx, id, 4).send();
  }
}
