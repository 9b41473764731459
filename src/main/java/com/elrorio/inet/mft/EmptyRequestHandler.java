/*
 * Callback for the data-less EmptyRequest; a RequestException it throws propagates out of accept.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface EmptyRequestHandler extends Request.RequestHandler {
    void process(EmptyRequest request, EventContext context) throws Request.RequestException;
}
