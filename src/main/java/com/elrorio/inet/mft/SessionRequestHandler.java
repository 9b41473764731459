/*
 * Callback receiving a PgpKeystoreRequest; it declares no checked exception.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface SessionRequestHandler extends Request.RequestHandler {

	void visitSessionRequest(PgpKeystoreRequest request, EventContext context);
}
