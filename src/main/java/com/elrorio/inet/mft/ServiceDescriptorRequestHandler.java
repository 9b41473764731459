/*
 * Handler whose handleDelete result is returned unchanged by ServiceDescriptorRequest2.accept; it
 * may throw Request.RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ServiceDescriptorRequestHandler extends Request.RequestHandler {

    boolean handleDelete(ServiceDescriptorRequest2 serviceDescriptorRequest, EventContext context) throws Request.RequestException;

}
