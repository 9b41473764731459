/*
 * Callback that receives a WebConfigurationRequest with its event context and returns nothing.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface DomainHandler extends Request.RequestHandler {
    void process(WebConfigurationRequest webConfigurationRequest, EventContext context);
}
