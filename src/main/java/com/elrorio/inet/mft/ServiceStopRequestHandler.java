/*
 * Callback run by ServiceStopRequest.accept; it returns nothing, and the request reports false
 * afterward.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ServiceStopRequestHandler extends Request.RequestHandler {

    void handle(ServiceStopRequest request, EventContext context) throws Request.RequestException;

}
