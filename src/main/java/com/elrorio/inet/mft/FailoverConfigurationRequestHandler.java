/*
 * Callback that receives each FailoverConfigurationRequest along with the context of its dispatch.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface FailoverConfigurationRequestHandler extends Request.RequestHandler {

    void handle(FailoverConfigurationRequest failoverConfigurationRequest, EventContext eventContext)
        throws Request.RequestException;

}
