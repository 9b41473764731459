/*
 * Shared base for the request and reply handlers. It holds the virtual file store that subclasses
 * use to resolve files. It also installs a handler's assemblers into the per-connection context,
 * so that messages of each type can be encoded and decoded on that connection.
 */
package com.elrorio.inet.sftp.impl.v1.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.TransferEventHandler;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.util.Assert;

/**
 * An implementation of a Sftp server base handler
 */
public abstract class AbstractSshFxpHandler implements TransferEventHandler {

  /**
   * The operation service
   */
  protected final VirtualFileStore operationService;

  protected AbstractSshFxpHandler(VirtualFileStore operationService) {
    // The store is checked once here, so subclasses can use operationService without their own
    // null checks.
    Assert.notNull(operationService);

    this.operationService = operationService;
  }

  /**
   * Assemblers are registered one at a time, in array order.
   */
  protected void setAssemblers(ConnectionContext ctx, SshFxpAssembler[] assemblers) {
    for (SshFxpAssembler assembler : assemblers) {
      setAssembler(ctx, assembler);
    }
  }

  protected void setAssembler(ConnectionContext ctx, SshFxpAssembler assembler) {
    // Each assembler is stored under its boxed type number and, in the loop below, under each of
    // its message classes, so the context can find it by either key.
    ctx.setAttribute(new Integer(assembler.getMessageType()), assembler);

    for (Class messageClass : assembler.getMessageClasses()) {
      ctx.setAttribute(messageClass, assembler);
    }
  }
}
