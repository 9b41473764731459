/*
 * Handler interface whose handle method receives a NamedPairRequest and an EventContext and may
 * throw Request.RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ProfileRequestHandler2 extends Request.RequestHandler {

    void handle(NamedPairRequest nvRequest2, EventContext context) throws Request.RequestException;

}
