/*
 * Handler contract invoked by ManagerConnectionsRequest2.accept, which calls handle and then
 * returns true when handle returns normally.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 *
 * Handles requests carrying {@link com.elrorio.inet.mft.subsystems.management.ManagerConnection} objects.
 *
 */
public interface ManagerConnectionsRequestHandler2 extends Request.RequestHandler {

    void handle(ManagerConnectionsRequest2 request, EventContext context) throws Request.RequestException;

}
