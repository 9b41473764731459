/*
 * Declares the callback through which a DateRangeRequest is processed together with its
 * EventContext; implementations may throw RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface DateRangeRequestHandler extends Request.RequestHandler {

    void process(DateRangeRequest request, EventContext eventContext) throws Request.RequestException;

}
