/*
 * Declares the handler callback for a DocumentViewerConfigurationUpdateRequest; unlike the
 * read-side handler it declares no checked RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface DocumentViewerConfigurationUpdateRequestHandler extends Request.RequestHandler {

    void handle(DocumentViewerConfigurationUpdateRequest request, EventContext eventContext);
}
