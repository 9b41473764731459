/*
 * Handler contract for a StringPairRequest4 that is passed from its accept method; it may throw
 * RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface StringPairRequestHandler3 extends Request.RequestHandler {

   void handle(StringPairRequest4 request, EventContext context) throws Request.RequestException;
}
