/*
 * Handler that NamedPairRequest2.accept calls. A normal return makes accept report true, while a
 * RequestException propagates to the caller.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface NamedPairRequestHandler extends Request.RequestHandler {

    void handle(NamedPairRequest2 nvRequest, EventContext context) throws Request.RequestException;
}
