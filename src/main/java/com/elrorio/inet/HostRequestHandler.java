/*
 * Callback that HostRequest.accept calls, passing the request itself and the event context.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface HostRequestHandler extends Request.RequestHandler {
	
	void handle(HostRequest request, EventContext context) throws Request.RequestException;
}
