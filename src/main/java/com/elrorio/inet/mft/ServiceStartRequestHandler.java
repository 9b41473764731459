/*
 * Callback whose boolean result ServiceStartRequest.accept passes back unchanged.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ServiceStartRequestHandler extends Request.RequestHandler {

    boolean handle(ServiceStartRequest request, EventContext context) throws Request.RequestException;
}
