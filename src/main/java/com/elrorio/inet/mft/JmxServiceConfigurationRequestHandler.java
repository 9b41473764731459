/*
 * Callback that JmxServiceConfigurationRequest.accept invokes with the request and its
 * EventContext; it declares no checked exception.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface JmxServiceConfigurationRequestHandler extends Request.RequestHandler {

    void handle(JmxServiceConfigurationRequest request, EventContext context);
}
