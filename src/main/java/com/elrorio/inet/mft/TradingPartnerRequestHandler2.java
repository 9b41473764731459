/*
 * Callback for TradingPartnerRequest2; accept returns true once visitTradingPartnerRequest
 * returns.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface TradingPartnerRequestHandler2 extends Request.RequestHandler {

	void visitTradingPartnerRequest(TradingPartnerRequest2 request, EventContext context) throws Request.RequestException;
}
