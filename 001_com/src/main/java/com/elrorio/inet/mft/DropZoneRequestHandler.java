package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface DropZoneRequestHandler extends Request.RequestHandler {
    void process(DropZoneRequest request, EventContext context) throws Request.RequestException;
}
