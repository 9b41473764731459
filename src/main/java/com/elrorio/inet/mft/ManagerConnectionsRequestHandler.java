/*
 * Callback for ManagerConnectionsRequest; that request's accept returns true once process returns.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ManagerConnectionsRequestHandler extends Request.RequestHandler {
    void process(ManagerConnectionsRequest request, EventContext context);
}
