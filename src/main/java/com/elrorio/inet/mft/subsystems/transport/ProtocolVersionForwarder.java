/*
 * Turns the SSH protocol version messages sent and received on a connection into events fired on a
 * shared EventContext. handle(ProtocolEvent) registers this object on the connection's context for
 * both version events. After that, a sent version becomes a ReplySentEvent and a received version
 * becomes a CommandReceivedEvent. Both events carry the local and remote addresses, the session
 * account when a SessionContext is present, the version text, and an empty final argument.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.OperationContextHolder;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.TransferEventHandler;
import com.elrorio.inet.mft.transport.events.CommandReceivedEvent;
import com.elrorio.inet.mft.transport.events.ReplySentEvent;
import com.elrorio.inet.ssh.impl.common.ProtocolVersionReceivedEvent;
import com.elrorio.inet.ssh.impl.common.ProtocolVersionSentEvent;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.net.TransportAddress;

public class ProtocolVersionForwarder implements TransferEventHandler, ProtocolVersionSentEvent.Handler, ProtocolVersionReceivedEvent.Handler {

  /**
   * Context in which every forwarded event is created and fired; it is shared by every connection
   * this handler is bound to.
   */
  private final EventContext eventContext;


  public ProtocolVersionForwarder(EventContext eventContext) {
    Assert.notNull(eventContext);
    this.eventContext = eventContext;
  }


  public void handle(ProtocolEvent event) {
    ConnectionContext connectionContext = event.getState();
    // Binding on each connection context means the version handlers below only run for connections
    // that passed through this method.
    connectionContext.bind(ProtocolVersionSentEvent.class, this);
    connectionContext.bind(ProtocolVersionReceivedEvent.class, this);
  }

  public void handle(ProtocolVersionSentEvent event) {
    ConnectionContext connectionContext = event.getState();
    Connection connection = connectionContext.getConnection();
    // The lookup returns null when no session context is bound yet, and the forwarded event then
    // carries a null account.
    SessionContext sessionContext = (SessionContext) OperationContextHolder.OPERATION_CONTEXT.get(connectionContext);
    
    ReplySentEvent forwardedEvent = new ReplySentEvent(
        eventContext, 
        new TransportAddress(connection.getLocalAddress(), connection.getLocalPort()), 
        new TransportAddress(connection.getRemoteAddress(), connection.getRemotePort()),
        sessionContext != null ? sessionContext.account : null,
        event.getVersion().toString(), 
        ""
        );
    
    forwardedEvent.fire();
  }

  public void handle(ProtocolVersionReceivedEvent event) {
    ConnectionContext connectionContext = event.getState();
    Connection connection = connectionContext.getConnection();
    // Same lookup and null handling as for sent versions, but for the peer's version.
    SessionContext sessionContext = (SessionContext) OperationContextHolder.OPERATION_CONTEXT.get(connectionContext);
    
    CommandReceivedEvent forwardedEvent = new CommandReceivedEvent(
        eventContext, 
        new TransportAddress(connection.getLocalAddress(), connection.getLocalPort()), 
        new TransportAddress(connection.getRemoteAddress(), connection.getRemotePort()),
        sessionContext != null ? sessionContext.account : null,
        event.getVersion().toString(), 
        ""
        );
    
    forwardedEvent.fire();
  }
}
