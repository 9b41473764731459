/*
 * Answers a stat-by-handle request. The open operation is fetched from the session by handle, cast
 * to FileOperation, and the attributes of its file are sent back as an attributes reply. Any
 * failure along the way is answered with status code 4 instead. On a protocol event, the handler
 * binds itself for fstat messages and registers the three assemblers needed to parse the request
 * and encode either kind of reply.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.sftp.impl.FileOperation;
import com.elrorio.inet.sftp.impl.SftpSessionParameters;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpAttrsAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpFstatAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.Attrs;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpAttrs;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpFstat;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.inet.vfs.VirtualFile;

/**
 * A server fstat message handler
 */
public class SshFxpFstatMessageHandler extends AbstractSshFxpHandler implements SshFxpFstat.Handler {

  /**
   * The attributes assembler is included alongside status because the success reply is an
   * attributes message.
   */
  private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[] {
          new SshFxpFstatAssembler(),
          new SshFxpAttrsAssembler(),
          new SshFxpStatusAssembler() };

  public SshFxpFstatMessageHandler(VirtualFileStore operationService) {
    super (operationService);
  }

  public void handle(ProtocolEvent evt) {
    ConnectionContext ctx = evt.getState();

    ctx.bind(SshFxpFstat.class, this);
    setAssemblers(ctx, assemblers);
  }

  public void handle(SshFxpFstat message) {
    ConnectionContext ctx = message.getContext();

    try {
      // An unknown handle returns null and fails at getFile; an operation of the wrong type fails
      // the cast. Either way, the catch below sends code 4.
      FileOperation operation = (FileOperation) SftpSessionParameters.getOperation(message.getHandle(), ctx);

      VirtualFile file = operation.getFile();
      sendAttrsMessage(ctx, message.getId(), file);
    } catch (Throwable e) {
      // Every Throwable, including one thrown while building or sending the attributes reply, maps
      // to the same code 4.
      sendErrorMessage(ctx, message.getId());
    } finally {
      // The finally block marks the message handled on both the success path and the error path.
      message.setHandled();
    }
  }

  protected void sendAttrsMessage(ConnectionContext ctx, long id, VirtualFile file) {
    // The reply's attributes are built from the file's getFileInfo result and are tied to the
    // request id, so the client can match the reply to its request.
    new SshFxpAttrs(ctx, id, new Attrs(file.getFileInfo())).send();
  }

  protected void sendErrorMessage(ConnectionContext ctx, long id) {
    new SshFxpStatus(ctx, id, 4).send();
  }
}
