package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface StringPairRequestHandler2 extends Request.RequestHandler {

    void handle76(StringPairRequest3 request, EventContext context) throws Request.RequestException;
}
