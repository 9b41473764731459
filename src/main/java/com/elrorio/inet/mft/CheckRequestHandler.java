/*
 * Handler contract for a NamedRequest; its handle method returns a boolean result to the caller.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface CheckRequestHandler extends Request.RequestHandler {

    boolean handle(NamedRequest request, EventContext context) throws Request.RequestException;
}
