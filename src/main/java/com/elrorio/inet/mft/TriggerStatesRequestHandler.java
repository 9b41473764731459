/*
 * Callback that TriggerStatesRequest.accept invokes so the handler can fill in the states.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface TriggerStatesRequestHandler extends Request.RequestHandler {

    void handle(TriggerStatesRequest request, EventContext context) throws Request.RequestException;
}
