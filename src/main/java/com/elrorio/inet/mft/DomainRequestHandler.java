package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Handles the requests about one domain; a handler implements the forms it serves and leaves the
 * others unhandled.
 */
public interface DomainRequestHandler extends Request.RequestHandler {

    default void handle(DomainRequest4 request, EventContext eventContext) throws Request.RequestException {
        throw new Request.RequestNotHandledException(request);
    }

    default void handleDomainRequest(DomainRequest2 request, EventContext context) throws Request.RequestException {
        throw new Request.RequestNotHandledException(request);
    }

    default void handleDomainRequest(DomainRequest request, EventContext context) throws Request.RequestException {
        throw new Request.RequestNotHandledException(request);
    }
}
