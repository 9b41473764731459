/*
 * Applies attribute changes to an already-open file identified by its handle. The operation is
 * fetched from the session by handle and cast to FileOperation, and its file is passed to
 * setupAttributes. The outcome is then reported as one status reply: code 0 on success, 3 for a
 * VirtualFileIOException, and 4 for anything else. The message is marked handled on every path.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.sftp.impl.FileOperation;
import com.elrorio.inet.sftp.impl.SftpSessionParameters;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpFsetstatAssembler;
import com.elrorio.inet.sftp.impl.v1.assemblers.SshFxpStatusAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpFsetstat;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.vfs.VirtualFileIOException;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.inet.vfs.VirtualFile;

/**
 * A server fsetstat message handler
 */
public class SshFxpFsetstatMessageHandler extends AbstractSshFxpHandler implements SshFxpFsetstat.Handler {

  /**
   * Only the fsetstat and status assemblers are needed, because every outcome is answered with a
   * status message.
   */
  private static final SshFxpAssembler[] assemblers = new SshFxpAssembler[] {
          new SshFxpFsetstatAssembler(),
          new SshFxpStatusAssembler() };

  public SshFxpFsetstatMessageHandler(VirtualFileStore operationService) {
    super (operationService);
  }

  public void handle(ProtocolEvent evt) {
    ConnectionContext ctx = evt.getState();

    ctx.bind(SshFxpFsetstat.class, this);
    setAssemblers(ctx, assemblers);
  }

  public void handle(SshFxpFsetstat message) {
    ConnectionContext ctx = message.getContext();
    try {
      // A missing handle yields null, and the getFile call below then throws a
      // NullPointerException. An operation that is not a FileOperation throws a
      // ClassCastException. Both land in the Throwable branch and produce code 4.
      FileOperation operation = (FileOperation)SftpSessionParameters.getOperation(message.getHandle(),
              ctx);

      setupAttributes(operation.getFile(), message);

      sendOKMessage(ctx, message.getId());
    } catch (VirtualFileIOException ex) {
      sendPermissionDeniedMessage(ctx, message.getId());
    } catch (Throwable e) {
      sendErrorMessage(ctx, message.getId(), e);
    } finally {
      // Because this is in a finally block, the message is marked handled even when sending the
      // error reply itself throws.
      message.setHandled();
    }
  }

  /**
   * Only the modification time is applied; any other attributes in the request are ignored. When
   * mtime is absent, nothing changes, yet the caller still sends code 0.
   */
  protected void setupAttributes(VirtualFile file, SshFxpFsetstat message) throws Exception {
    Long mtime = message.getAttrs().getMtime();
    if (mtime != null) {
      // mtime arrives in seconds
      file.setLastModified(mtime.longValue() * 1000);
    }
  }

  protected void sendOKMessage(ConnectionContext ctx, long id) {
    new SshFxpStatus(ctx, id, 0).send();
  }

  protected void sendPermissionDeniedMessage(ConnectionContext ctx, long id) {
    new SshFxpStatus(ctx, id, 3).send();
  }

  protected void sendErrorMessage(ConnectionContext ctx, long id, Throwable e) {
    // The throwable is accepted here, but the reply carries only code 4 and nothing taken from it.
    new SshFxpStatus(ctx, id, 4).send();
  }
}
