package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Finds the drop zone that a {@link DropZoneRequest2} names by its title.
 */
public interface DropZoneLookupRequestHandler extends Request.RequestHandler {

    /**
     * Called from DropZoneRequest2.accept. The request offers setTarget for recording the zone
     * found.
     */
    void handleLookupRequest(DropZoneRequest2 request, EventContext context) throws Request.RequestException;
}
