/*
 * Callback that AccountTemplatesRequest.accept invokes, handing over the request so the handler
 * can set its templates.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface AccountTemplatesRequestHandler extends Request.RequestHandler {

    void handle(AccountTemplatesRequest request, EventContext context) throws Request.RequestException;
}
