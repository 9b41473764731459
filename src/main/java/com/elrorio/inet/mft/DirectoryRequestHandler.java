/*
 * Handler interface that receives a ResourceRequest with its EventContext and may throw
 * Request.RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface DirectoryRequestHandler extends Request.RequestHandler {

    void handle(ResourceRequest request, EventContext context) throws Request.RequestException;
}
