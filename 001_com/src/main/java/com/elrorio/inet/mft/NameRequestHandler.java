package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface NameRequestHandler extends Request.RequestHandler {

	void visitNameRequest(NameRequest request, EventContext context) throws Request.RequestException;
}
