package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface DomainRequestHandler extends Request.RequestHandler {

    void handle(DomainRequest4 request, EventContext eventContext) throws Request.RequestException;
}
