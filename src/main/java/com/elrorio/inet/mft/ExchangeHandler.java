/*
 * Callback that takes a ServiceRestartRequest and a context, returns a boolean and may throw
 * RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ExchangeHandler extends Request.RequestHandler {
    boolean process(ServiceRestartRequest exchangeRequest, EventContext context) throws Request.RequestException;
}
