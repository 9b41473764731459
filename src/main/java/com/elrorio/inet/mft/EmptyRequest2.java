/*
 * A request with no data that only triggers EmptyRequestHandler2.visitEmptyRequest. accept returns
 * true after the visit, and onNotHandled throws RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class EmptyRequest2 implements Request<EmptyRequestHandler2> {

	public boolean accept(EmptyRequestHandler2 handler, EventContext eventcontext) throws RequestException {
		handler.visitEmptyRequest(this, eventcontext);
		return true;
	}

	public void onNotHandled() throws RequestException {
		throw new RequestNotHandledException(this);
	}
}
