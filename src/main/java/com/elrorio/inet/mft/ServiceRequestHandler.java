/*
 * Handler contract for ServiceRequest3, whose accept returns the boolean result of handleStop
 * directly as its acceptance answer.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Handles {@link ServiceRequest3} requests.
 *
 */
public interface ServiceRequestHandler extends Request.RequestHandler {

    boolean handleStop(ServiceRequest3 request, EventContext context) throws Request.RequestException;

}
