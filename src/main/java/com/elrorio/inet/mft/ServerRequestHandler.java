/*
 * Handler contract that processes a TradingPartnerRequest3 within an event context and may throw
 * RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ServerRequestHandler extends Request.RequestHandler {

   void handle(TradingPartnerRequest3 request, EventContext context) throws Request.RequestException;
}
