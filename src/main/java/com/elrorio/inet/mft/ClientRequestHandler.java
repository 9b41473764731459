/*
 * Handler contract that receives an AccountRequest4 together with its event context and may fail
 * with RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ClientRequestHandler extends Request.RequestHandler {

   void handle(AccountRequest4 request, EventContext context) throws Request.RequestException;
}
