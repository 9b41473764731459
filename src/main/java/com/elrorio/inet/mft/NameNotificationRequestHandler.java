package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface NameNotificationRequestHandler extends Request.RequestHandler {

    /**
     * Every implementer must supply this method, since it has no default body.
     */
    void handle(NameNotificationRequest request, EventContext eventContext) throws Request.RequestException;
}
