/*
 * Receives a ResourceRequest2 and its context to act on, and may throw Request.RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ResourceRequestHandler2 extends Request.RequestHandler {

    void handle(ResourceRequest2 resourceRequest, EventContext eventContext) throws Request.RequestException;

}
