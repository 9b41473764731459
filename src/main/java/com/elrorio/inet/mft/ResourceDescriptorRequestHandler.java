/*
 * Callback for ResourceDescriptorRequest; a RequestException it throws propagates out of that
 * request's accept.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ResourceDescriptorRequestHandler extends Request.RequestHandler {
    void process(ResourceDescriptorRequest request, EventContext context) throws Request.RequestException;
}
