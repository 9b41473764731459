/*
 * Callback that StringPairRequest.accept invokes with the request and event context.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface StringPairRequestHandler extends Request.RequestHandler {

    void handle(StringPairRequest request, EventContext context) throws Request.RequestException;
}
