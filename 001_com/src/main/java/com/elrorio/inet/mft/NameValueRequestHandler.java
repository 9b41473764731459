package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface NameValueRequestHandler extends Request.RequestHandler {

    boolean handle(NameValueRequest request, EventContext context)
            throws Request.RequestException;
}
