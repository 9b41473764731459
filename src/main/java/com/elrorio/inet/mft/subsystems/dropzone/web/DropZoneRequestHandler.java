/*
 * Handler contract for DropZoneRequest: accept calls handle with the request and the event context
 * it was posted to.
 */
package com.elrorio.inet.mft.subsystems.dropzone.web;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface DropZoneRequestHandler extends Request.RequestHandler {
    void handle(DropZoneRequest request, EventContext context);
}
