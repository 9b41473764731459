/*
 * Callback that AccountTemplateRequest.accept invokes; an implementation answers by calling
 * setTemplate on the request.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface AccountTemplateRequestHandler extends Request.RequestHandler {

    void handle(AccountTemplateRequest accountTemplateRequest, EventContext eventContext) throws Request.RequestException;

}
