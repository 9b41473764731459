/*
 * Callback for a ServiceDescriptorRequest through handleStart, which returns a boolean and may
 * throw Request.RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface BooleanRequestHandler extends Request.RequestHandler {

    boolean handleStart(ServiceDescriptorRequest request, EventContext context)
        throws Request.RequestException;
}
