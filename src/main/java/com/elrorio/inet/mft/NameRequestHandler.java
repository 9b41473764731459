package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Handles the requests that carry a name; a handler implements the forms it serves and leaves the
 * others unhandled.
 */
public interface NameRequestHandler extends Request.RequestHandler {

	default void visitNameRequest(NameRequest request, EventContext context) throws Request.RequestException {
		throw new Request.RequestNotHandledException(request);
	}

	default void handleNameRequest(NameRequest2 request, EventContext context) throws Request.RequestException {
	}
}
