/*
 * Carries a collection of ManagerConnection objects, set through setConnections, to a
 * ManagerConnectionsRequestHandler. accept calls process and returns true, and onNotHandled raises
 * RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.subsystems.management.ManagerConnection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Collection;

public class ManagerConnectionsRequest implements Request<ManagerConnectionsRequestHandler> {

    /**
     * Null until setConnections is called; that setter checks its argument for null.
     */
    private Collection<ManagerConnection> connections;

    public boolean accept(ManagerConnectionsRequestHandler handler, EventContext context) throws RequestException {
        handler.process(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public Collection<ManagerConnection> getConnections() {
        return connections;
    }

    public void setConnections(Collection<ManagerConnection> connections) {
        Assert.notNull(connections);
        this.connections = connections;
    }
}
