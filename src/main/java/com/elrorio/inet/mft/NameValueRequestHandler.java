package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Handles the name and value requests; a handler implements the forms it serves and leaves the
 * others unhandled.
 */
public interface NameValueRequestHandler extends Request.RequestHandler {

    default boolean handle(NameValueRequest request, EventContext context)
            throws Request.RequestException {
        return false;
    }

    default void handle(NameValueRequest2 request, EventContext context) throws Request.RequestException {
        throw new Request.RequestNotHandledException(request);
    }
}
