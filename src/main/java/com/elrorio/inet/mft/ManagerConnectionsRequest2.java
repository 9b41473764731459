/*
 * Carries a caller-supplied collection of ManagerConnection objects to a
 * ManagerConnectionsRequestHandler2. accept calls handle and returns true once it returns, and
 * onNotHandled throws RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.subsystems.management.ManagerConnection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Collection;

/**
 *
 * Request which processes {@link com.elrorio.inet.mft.subsystems.management.ManagerConnection} objects.
 *
 */
public class ManagerConnectionsRequest2 implements Request<ManagerConnectionsRequestHandler2> {

    /**
     * Holds the same reference the caller passed in and the getter returns it as is, so the
     * handler and the caller see each other's changes to the collection.
     */
    private final Collection<ManagerConnection> managerConnections;

    public ManagerConnectionsRequest2(Collection<ManagerConnection> managerConnections) {
        Assert.notNull(managerConnections);
        this.managerConnections = managerConnections;
    }

    public boolean accept(ManagerConnectionsRequestHandler2 requestHandler, EventContext eventContext)
            throws RequestException {
        requestHandler.handle(this, eventContext);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public Collection<ManagerConnection> getManagerConnections() {
        return managerConnections;
    }
}
