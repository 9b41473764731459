/*
 * Handles two request types through overloaded handle methods, one for StringArrayRequest and one
 * for StringArrayRequest2; only the second may throw Request.RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface StringArrayRequestHandler extends Request.RequestHandler {

    void handle(StringArrayRequest request, EventContext context);

    void handle(StringArrayRequest2 request, EventContext eventContext) throws Request.RequestException;
}
