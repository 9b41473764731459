/*
 * Callback for DomainsAutoStartRequest2; that request's accept returns true after process returns.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface DomainsAutoStartHandler extends Request.RequestHandler {
    void process(DomainsAutoStartRequest2 autoStartRequest, EventContext context);
}
