package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface SearchingServiceRequestHandler extends Request.RequestHandler {

    void process(SearchingServiceRequest request, EventContext eventContext) throws Request.RequestException;
}
