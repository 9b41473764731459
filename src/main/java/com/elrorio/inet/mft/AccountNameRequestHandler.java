/*
 * Callback that AccountNameRequest.accept invokes with the request and the event context.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface AccountNameRequestHandler extends Request.RequestHandler {

    void handle(AccountNameRequest request, EventContext context) throws Request.RequestException;
}
