/*
 * Turns the protocol traffic of each connection into audit events on the given context. When a
 * ProtocolEvent arrives, handle registers this object on that connection's state for ResponseEvent
 * and ClientEvent. From then on, each reply fires a ReplySentEvent and each client command fires a
 * CommandReceivedEvent. Both events carry the local and remote addresses, the session's account,
 * and the message name and parameters.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.ClientEvent;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.NamedEvent2;
import com.elrorio.inet.OperationContextHolder;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.StateEventHandler;
import com.elrorio.inet.ResponseEvent;
import com.elrorio.inet.StatusEventHandler;
import com.elrorio.inet.TransferEventHandler;
import com.elrorio.inet.mft.transport.events.CommandReceivedEvent;
import com.elrorio.inet.mft.transport.events.ReplySentEvent;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.net.TransportAddress;

public class UiHandler implements TransferEventHandler, StatusEventHandler, StateEventHandler {

    private final EventContext context;

    public UiHandler(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    @Override
    public void handle(ProtocolEvent e) {
        // Registration is made per connection, so replies and commands are reported only after
        // this ProtocolEvent has been handled for that connection.
        ConnectionContext state = e.getState();
        state.bind(ResponseEvent.class, this);
        state.bind(ClientEvent.class, this);
    }

    @Override
    public void onStatusChanged(ResponseEvent e) {
        ConnectionContext cc = e.getConnectionContext();
        Connection connection = cc.getConnection();
        NamedEvent2 ne = e.getResponse();
        // The session context is looked up on the connection context; when none is stored, the
        // event reports a null account.
        SessionContext handler = (SessionContext) OperationContextHolder.OPERATION_CONTEXT.get(cc);

        new ReplySentEvent(
                context,
                new TransportAddress(connection.getLocalAddress(), connection.getLocalPort()),
                new TransportAddress(connection.getRemoteAddress(), connection.getRemotePort()),
                handler != null? handler.account : null,
                ne.getName(),
                ne.getParametersString()
        ).fire();
    }

    @Override
    public void onStateChanged(ClientEvent e) {
        ConnectionContext cc = e.getConnectionContext();
        Connection connection = cc.getConnection();
        NamedEvent2 ne = e.getTarget();
        // Same address and account lookup as onStatusChanged, but the name and parameters come
        // from the client's command rather than the reply.
        SessionContext handler = (SessionContext) OperationContextHolder.OPERATION_CONTEXT.get(cc);

        new CommandReceivedEvent(
                context,
                new TransportAddress(connection.getLocalAddress(), connection.getLocalPort()),
                new TransportAddress(connection.getRemoteAddress(), connection.getRemotePort()),
                handler != null? handler.account : null,
                ne.getName(),
                ne.getParametersString()
        ).fire();
    }
}
