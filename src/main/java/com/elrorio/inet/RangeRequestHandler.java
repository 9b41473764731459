/*
 * Request handler for RangeRequest, which may fail with Request.RequestException and receives the
 * event context.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface RangeRequestHandler extends Request.RequestHandler {

    void handle(RangeRequest request, EventContext context) throws Request.RequestException;

}
