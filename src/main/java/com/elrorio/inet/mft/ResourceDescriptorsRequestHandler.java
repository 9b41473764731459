/*
 * Callback that ResourceDescriptorsRequest.accept invokes; answers go back through setResources.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ResourceDescriptorsRequestHandler extends Request.RequestHandler {

    void handle(ResourceDescriptorsRequest resourceDescriptorsRequest, EventContext eventContext) throws Request.RequestException;

}
