/*
 * Declares the handler callback for a DocumentViewerConfigurationRequest and its EventContext;
 * implementations may throw RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface DocumentViewerConfigurationRequestHandler extends Request.RequestHandler {

    void handle(DocumentViewerConfigurationRequest request, EventContext eventContext) throws Request.RequestException ;
}
