/*
 * Handler contract whose handle method receives an IndexRequest with the event context and may
 * throw RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ResultRequestHandler extends Request.RequestHandler {

    void handle(IndexRequest request, EventContext context) throws Request.RequestException;
}
