/*
 * Callback that receives a NamedRequest2 with its context and declares no checked exception.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface NamedRequestHandler extends Request.RequestHandler {

    void handle(NamedRequest2 request, EventContext context);
}
