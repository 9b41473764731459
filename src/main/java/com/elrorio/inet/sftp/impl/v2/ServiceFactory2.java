/*
 * Assembles the request-dispatch service for SFTP protocol version 2 over a given virtual file
 * store. Each call creates a new ProtocolVersionService tagged with version 2. It binds one
 * handler object per SFTP message kind under the ProtocolEvent key, and every handler is built on
 * the store passed in. All handlers are reused from the v1 package except rename, which comes from
 * v2, so version 2 is the v1 set plus rename handling. Nothing is cached, so each caller gets its
 * own service and its own handler instances.
 */
package com.elrorio.inet.sftp.impl.v2;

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
import com.elrorio.inet.sftp.impl.v2.handlers.SshFxpRenameMessageHandler;
import com.elrorio.inet.vfs.VirtualFileStore;

public class ServiceFactory2 {

    public ServiceFactory2() {
    }

    /**
     * Returns a fresh service on every call. The synchronized modifier locks the ServiceFactory2
     * class object, so concurrent calls run one after another even though the method reads and
     * writes no static field. The store is not checked here and goes as is to every handler
     * constructor.
     */
    public synchronized static ProtocolVersionService getServiceInstance(VirtualFileStore virtualFileStore) {
        // The argument 2 is the protocol version this service answers for; ServiceFactory3 builds
        // the same kind of service with 3.
        ProtocolVersionService protocolVersionService = new ProtocolVersionService(2);
        protocolVersionService.bind(ProtocolEvent.class, new SshFxpAttrsMessageHandler(virtualFileStore));
        protocolVersionService.bind(ProtocolEvent.class, new SshFxpCloseMessageHandler(virtualFileStore));
        protocolVersionService.bind(ProtocolEvent.class, new SshFxpDataMessageHandler(virtualFileStore));
        protocolVersionService.bind(ProtocolEvent.class, new SshFxpFsetstatMessageHandler(virtualFileStore));
        protocolVersionService.bind(ProtocolEvent.class, new SshFxpFstatMessageHandler(virtualFileStore));
        protocolVersionService.bind(ProtocolEvent.class, new SshFxpHandleMessageHandler(virtualFileStore));
        protocolVersionService.bind(ProtocolEvent.class, new SshFxpLstatMessageHandler(virtualFileStore));
        protocolVersionService.bind(ProtocolEvent.class, new SshFxpMkdirMessageHandler(virtualFileStore));
        protocolVersionService.bind(ProtocolEvent.class, new SshFxpNameMessageHandler(virtualFileStore));
        protocolVersionService.bind(ProtocolEvent.class, new SshFxpOpenMessageHandler(virtualFileStore));
        protocolVersionService.bind(ProtocolEvent.class, new SshFxpOpendirMessageHandler(virtualFileStore));
        protocolVersionService.bind(ProtocolEvent.class, new SshFxpReadMessageHandler(virtualFileStore));
        protocolVersionService.bind(ProtocolEvent.class, new SshFxpReaddirMessageHandler(virtualFileStore));
        protocolVersionService.bind(ProtocolEvent.class, new SshFxpRealpathMessageHandler(virtualFileStore));
        protocolVersionService.bind(ProtocolEvent.class, new SshFxpRemoveMessageHandler(virtualFileStore));
        // The only v2-specific handler. Its handle(ProtocolEvent) registers it for SshFxpRename on
        // the connection and installs the rename and status assemblers, so rename requests can be
        // decoded and answered with status replies.
        protocolVersionService.bind(ProtocolEvent.class, new SshFxpRenameMessageHandler(virtualFileStore));
        protocolVersionService.bind(ProtocolEvent.class, new SshFxpRmdirMessageHandler(virtualFileStore));
        protocolVersionService.bind(ProtocolEvent.class, new SshFxpSetstatMessageHandler(virtualFileStore));
        protocolVersionService.bind(ProtocolEvent.class, new SshFxpStatMessageHandler(virtualFileStore));
        protocolVersionService.bind(ProtocolEvent.class, new SshFxpStatusMessageHandler(virtualFileStore));
        protocolVersionService.bind(ProtocolEvent.class, new SshFxpWriteMessageHandler(virtualFileStore));
        // The unknown-message handler is bound last, after the 21 named message kinds.
        protocolVersionService.bind(ProtocolEvent.class, new SshFxpUnknownMessageHandler(virtualFileStore));
        // The caller owns the returned service; the factory keeps no reference to it.
        return protocolVersionService;
    }
}
