/*
 * Callback for AdHocTransferAdviceRequest; its boolean return becomes that request's accept
 * result.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface AdHocTransferAdviceRequestHandler extends Request.RequestHandler {
    boolean handle(AdHocTransferAdviceRequest request, EventContext context);
}
