/*
 * Created without a name; setName stores one and rejects null, and getName returns null until it
 * runs. accept returns true after NameRequestHandler.visitNameRequest, and an unhandled request
 * throws RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class NameRequest implements Request<NameRequestHandler> {

	private String name;

	public boolean accept(NameRequestHandler handler, EventContext context) throws RequestException {
		handler.visitNameRequest(this, context);
		return true;
	}

	public void onNotHandled() throws RequestException {
		throw new RequestNotHandledException(this);
	}

	public String getName() {
		return name;
	}

	public void setName(String s) {
		Assert.notNull(s);
		name = s;
	}
}
