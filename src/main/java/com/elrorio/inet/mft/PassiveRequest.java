/*
 * A request without fields, passed to TransferRequestHandler.handlePassiveRequest. accept returns
 * false and onNotHandled does nothing, so an unhandled request raises no error.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class PassiveRequest implements Request<TransferRequestHandler> {

	public PassiveRequest() {
	}

	public boolean accept(TransferRequestHandler handler, EventContext context) throws RequestException {
		handler.handlePassiveRequest(this, context);
		return false;
	}

	public void onNotHandled() throws RequestException {
	}
}
