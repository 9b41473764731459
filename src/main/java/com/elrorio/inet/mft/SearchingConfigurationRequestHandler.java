/*
 * Handler contract for SearchingConfigurationRequest, receiving it with the event context and
 * possibly throwing Request.RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface SearchingConfigurationRequestHandler extends Request.RequestHandler {

    void handle(SearchingConfigurationRequest request, EventContext context) throws Request.RequestException;

}
