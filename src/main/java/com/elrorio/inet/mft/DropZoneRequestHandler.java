/*
 * Callback for DropZoneRequest. handleDropZoneRequest by default throws RequestNotHandledException
 * for a DropZoneRequest2, so an implementor serves that form only by overriding it.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface DropZoneRequestHandler extends Request.RequestHandler {
    void process(DropZoneRequest request, EventContext context) throws Request.RequestException;

    default void handleDropZoneRequest(DropZoneRequest2 what, EventContext cxt) throws Request.RequestException {
        throw new Request.RequestNotHandledException(what);
    }
}
