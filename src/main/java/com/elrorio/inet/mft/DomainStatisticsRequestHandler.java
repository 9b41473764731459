/*
 * Callback for DomainStatisticsRequest; the request's setters carry the results back to its
 * caller.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public abstract interface DomainStatisticsRequestHandler extends Request.RequestHandler {

	void handle(DomainStatisticsRequest request, EventContext context) throws Request.RequestException;
}
