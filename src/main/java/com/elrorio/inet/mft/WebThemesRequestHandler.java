/*
 * Callback for WebThemesRequest, whose accept returns true once process returns.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface WebThemesRequestHandler extends Request.RequestHandler {
    void process(WebThemesRequest request, EventContext context) throws Request.RequestException;
}
