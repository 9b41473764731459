/*
 * Callback for WebConfigurationRequest2, which returns true once visitWebConfigurationRequest
 * completes.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface WebConfigurationRequestHandler extends Request.RequestHandler {

	void visitWebConfigurationRequest(WebConfigurationRequest2 request, EventContext context) throws Request.RequestException;
}
