/*
 * Callback that receives a DropZoneRequest3 with its context and may throw
 * Request.RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface DropZoneRequestHandler2 extends Request.RequestHandler {
    void handle(DropZoneRequest3 request, EventContext context) throws Request.RequestException;
}
