/*
 * Handler contract for LogRecordRequest, which passes its LogRecord to handle within an event
 * context.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface LogRecordRequestHandler extends Request.RequestHandler {

    void handle(LogRecordRequest request, EventContext context) throws Request.RequestException;

}
