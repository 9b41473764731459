/*
 * Handler type whose single method takes a DocumentViewRequest and an event context and may throw
 * a RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ActionRequestHandler extends Request.RequestHandler {

    void handle(DocumentViewRequest request, EventContext context) throws Request.RequestException;
}
