/*
 * Callback invoked by EmptyRequest2.accept; since the request has no fields, only the context
 * carries information.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface EmptyRequestHandler2 extends Request.RequestHandler {

	void visitEmptyRequest(EmptyRequest2 request, EventContext context) throws Request.RequestException;
}
