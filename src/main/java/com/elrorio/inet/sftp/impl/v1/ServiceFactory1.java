/*
 * Builds the request-dispatch service for SFTP protocol version 1. getServiceInstance creates a
 * ProtocolVersionService tagged with version 1, binds one handler per message kind to the
 * ProtocolEvent type, and returns the configured service. Every handler is built around the same
 * VirtualFileStore, so all file operations dispatched through that service act on one store. The
 * factory keeps no state of its own, and each call yields a new service with its own new handler
 * objects.
 */
package com.elrorio.inet.sftp.impl.v1;

import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.sftp.impl.ProtocolVersionService;
import com.elrorio.inet.sftp.impl.v1.handlers.SshFxpAttrsMessageHandler;
import com.elrorio.inet.sftp.impl.v1.handlers.SshFxpCloseMessageHandler;
import com.elrorio.inet.sftp.impl.v1.handlers.SshFxpDataMessageHandler;
import com.elrorio.inet.sftp.impl.v1.handlers.SshFxpFsetstatMessageHandler;
import com.elrorio.inet.sftp.impl.v1.handlers.SshFxpFstatMessageHandler;
import com.elrorio.inet.sftp.impl.v1.handlers.SshFxpHandleMessageHandler;
import com.elrorio.inet.sftp.impl.v1.handlers.SshFxpLstatMessageHandler;
import com.elrorio.inet.sftp.impl.v1.handlers.SshFxpMkdirMessageHandler;
import com.elrorio.inet.sftp.impl.v1.handlers.SshFxpNameMessageHandler;
import com.elrorio.inet.sftp.impl.v1.handlers.SshFxpOpenMessageHandler;
import com.elrorio.inet.sftp.impl.v1.handlers.SshFxpOpendirMessageHandler;
import com.elrorio.inet.sftp.impl.v1.handlers.SshFxpReadMessageHandler;
import com.elrorio.inet.sftp.impl.v1.handlers.SshFxpReaddirMessageHandler;
import com.elrorio.inet.sftp.impl.v1.handlers.SshFxpRealpathMessageHandler;
import com.elrorio.inet.sftp.impl.v1.handlers.SshFxpRemoveMessageHandler;
import com.elrorio.inet.sftp.impl.v1.handlers.SshFxpRmdirMessageHandler;
import com.elrorio.inet.sftp.impl.v1.handlers.SshFxpSetstatMessageHandler;
import com.elrorio.inet.sftp.impl.v1.handlers.SshFxpStatMessageHandler;
import com.elrorio.inet.sftp.impl.v1.handlers.SshFxpStatusMessageHandler;
import com.elrorio.inet.sftp.impl.v1.handlers.SshFxpUnknownMessageHandler;
import com.elrorio.inet.sftp.impl.v1.handlers.SshFxpWriteMessageHandler;
import com.elrorio.inet.vfs.VirtualFileStore;

public class ServiceFactory1 {

  /**
   * Has nothing to initialise, and callers need no instance because the factory method is static.
   */
  public ServiceFactory1() {
    super();
  }

  /**
   * The fileStore argument is passed unchanged to all twenty-one handler constructors and is not
   * checked here, so whatever store the caller supplies reaches every handler.
   */
  public static ProtocolVersionService getServiceInstance(VirtualFileStore fileStore) {
    // The argument 1 is the protocol version this service is built for, matching the v1 handler
    // and assembler packages it is filled from.
    ProtocolVersionService service = new ProtocolVersionService(1);
    // Registers every protocol version 1 message handler on the shared file store
    service.bind(ProtocolEvent.class, new SshFxpAttrsMessageHandler(fileStore));
    service.bind(ProtocolEvent.class, new SshFxpCloseMessageHandler(fileStore));
    service.bind(ProtocolEvent.class, new SshFxpDataMessageHandler(fileStore));
    service.bind(ProtocolEvent.class, new SshFxpFsetstatMessageHandler(fileStore));
    service.bind(ProtocolEvent.class, new SshFxpFstatMessageHandler(fileStore));
    service.bind(ProtocolEvent.class, new SshFxpHandleMessageHandler(fileStore));
    service.bind(ProtocolEvent.class, new SshFxpLstatMessageHandler(fileStore));
    service.bind(ProtocolEvent.class, new SshFxpMkdirMessageHandler(fileStore));
    service.bind(ProtocolEvent.class, new SshFxpNameMessageHandler(fileStore));
    service.bind(ProtocolEvent.class, new SshFxpOpenMessageHandler(fileStore));
    service.bind(ProtocolEvent.class, new SshFxpOpendirMessageHandler(fileStore));
    service.bind(ProtocolEvent.class, new SshFxpReadMessageHandler(fileStore));
    service.bind(ProtocolEvent.class, new SshFxpReaddirMessageHandler(fileStore));
    service.bind(ProtocolEvent.class, new SshFxpRealpathMessageHandler(fileStore));
    service.bind(ProtocolEvent.class, new SshFxpRemoveMessageHandler(fileStore));
    service.bind(ProtocolEvent.class, new SshFxpRmdirMessageHandler(fileStore));
    service.bind(ProtocolEvent.class, new SshFxpSetstatMessageHandler(fileStore));
    service.bind(ProtocolEvent.class, new SshFxpStatMessageHandler(fileStore));
    service.bind(ProtocolEvent.class, new SshFxpStatusMessageHandler(fileStore));
    service.bind(ProtocolEvent.class, new SshFxpWriteMessageHandler(fileStore));
    // The handler for unknown messages is bound after all the specific ones;
    // ProtocolVersionService decides how the order of bind calls affects dispatch.
    service.bind(ProtocolEvent.class, new SshFxpUnknownMessageHandler(fileStore));
    // The service leaves this method with every binding already in place; this factory does no
    // further setup.
    return service;
  }

}
