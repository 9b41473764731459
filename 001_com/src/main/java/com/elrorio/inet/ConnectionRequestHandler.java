package com.elrorio.inet;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ConnectionRequestHandler extends Request.RequestHandler {

    void handle(ConnectionRequest request, EventContext context) throws Request.RequestException;
}
