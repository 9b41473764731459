/*
 * Handler contract that processes a TransportRequest within an event context and may throw
 * RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ServiceRequestHandler2 extends Request.RequestHandler {

   void handle(TransportRequest request, EventContext context) throws Request.RequestException;
}
