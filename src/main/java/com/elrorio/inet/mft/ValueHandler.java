/*
 * Receives a NoopRequest with its context via handleNoopRequest, which may throw
 * Request.RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ValueHandler extends Request.RequestHandler {

    void handleNoopRequest(NoopRequest request, EventContext context) throws Request.RequestException;
}
