package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface NameValueRequestHandler extends Request.RequestHandler {

    void handle(NameValueRequest nameValueRequest, EventContext eventContext) throws Request.RequestException;

}
