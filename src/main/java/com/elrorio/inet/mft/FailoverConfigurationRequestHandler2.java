/*
 * Handler contract for FailoverConfigurationRequest2, invoked with the current event context and
 * declaring no checked exception.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface FailoverConfigurationRequestHandler2 extends Request.RequestHandler {

    void handle(FailoverConfigurationRequest2 request, EventContext context);

}
