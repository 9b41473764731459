/*
 * Callback whose visitResourceRequest receives an EmailFileRequest and may throw
 * Request.RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ResourceRequestHandler extends Request.RequestHandler {

	void visitResourceRequest(EmailFileRequest request, EventContext context) throws Request.RequestException;
}
