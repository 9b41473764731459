/*
 * Handler contract called from NamedValueRequest2.accept, where handle receives the request and
 * may answer through setValue.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 *
 * Handles requests which load values.
 *
 */
public interface NamedValueRequestHandler extends Request.RequestHandler {
    void handle(NamedValueRequest2 request, EventContext context) throws Request.RequestException;

}
