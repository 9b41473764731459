/*
 * Callback through which IntRequest objects arrive, together with their event context.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ProfileRequestHandler extends Request.RequestHandler {

    void handleIntRequest(IntRequest intRequest, EventContext eventContext) throws Request.RequestException;

}
