package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Handles requests which load {@link com.elrorio.inet.vfs.Group} objects.
 *
 */
public interface GroupLookupRequestHandler extends Request.RequestHandler {

    boolean handle(GroupLookupRequest request, EventContext context) throws Request.RequestException;

}
