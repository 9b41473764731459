/*
 * Handler contract that processes a KeyValueRequest within an event context and may throw
 * RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface SessionRequestHandler2 extends Request.RequestHandler {

   void handle(KeyValueRequest request, EventContext context) throws Request.RequestException;
}
