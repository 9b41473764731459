/*
 * Callback that receives a KeystoreRequest with its context and may throw
 * Request.RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface KeystoreRequestHandler extends Request.RequestHandler {
	
	void handle(KeystoreRequest certificateRequest, EventContext eventContext)
		throws Request.RequestException;
}
