/*
 * Callback invoked by ConfigurationRequest.accept; it returns nothing, and accept reports false
 * after it runs.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ConfigurationRequestHandler extends Request.RequestHandler {

    void handle(ConfigurationRequest request, EventContext context) throws Request.RequestException;
}
