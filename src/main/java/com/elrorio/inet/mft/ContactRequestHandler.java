package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ContactRequestHandler extends Request.RequestHandler {

	void visitContactRequest(ContactRequest request, EventContext context) throws Request.RequestException;
}
