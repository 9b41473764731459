/*
 * Callback for DomainsRequest, whose accept returns true once process returns.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface DomainsRequestHandler extends Request.RequestHandler {
    void process(DomainsRequest request, EventContext context);
}
