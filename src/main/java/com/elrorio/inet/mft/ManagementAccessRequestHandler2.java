/*
 * Handler contract for ManagementAccessRequest2; handle receives the request with the event
 * context and may throw Request.RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ManagementAccessRequestHandler2 extends Request.RequestHandler {

    void handle(ManagementAccessRequest2 request, EventContext context) throws Request.RequestException;

}
