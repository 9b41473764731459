/*
 * Handler interface whose handle method takes an AdHocTransferAdviceRequest2 and an EventContext
 * and returns a boolean.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ValidationRequestHandler extends Request.RequestHandler {

    boolean handle(AdHocTransferAdviceRequest2 transferAdviceRequest, EventContext context);
}
