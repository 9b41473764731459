/*
 * Callback that DropZoneDescriptorsRequest.accept invokes; answers go back through setDescriptors.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface DropZoneDescriptorsRequestHandler extends Request.RequestHandler {

    void handle(DropZoneDescriptorsRequest dropZoneDescriptorsRequest, EventContext eventContext) throws Request.RequestException;

}
