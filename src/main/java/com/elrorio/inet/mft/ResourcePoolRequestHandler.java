/*
 * Callback that receives a ResourcePoolRequest with its context and may throw
 * Request.RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ResourcePoolRequestHandler extends Request.RequestHandler {

    void handle(ResourcePoolRequest request, EventContext eventContext) throws Request.RequestException;
}
