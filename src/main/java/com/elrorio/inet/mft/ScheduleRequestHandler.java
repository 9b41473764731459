/*
 * Callback that receives StringPairRequest2 objects through visitStringPairRequest.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ScheduleRequestHandler extends Request.RequestHandler {

    void visitStringPairRequest(StringPairRequest2 request, EventContext eventContext) throws Request.RequestException;

}
