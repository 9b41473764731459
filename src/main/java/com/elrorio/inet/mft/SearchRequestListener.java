/*
 * Declares a request handler that takes a ServiceDescriptorRequest3 together with the EventContext
 * it arrives in and may throw Request.RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface SearchRequestListener extends Request.RequestHandler {

    boolean handle(ServiceDescriptorRequest3 searchRequest, EventContext eventContext) throws Request.RequestException;
}
