/*
 * Callback that a request handler implements to receive a NamedCounterMapRequest along with its
 * event context.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface DescriptorHandler extends Request.RequestHandler {

    void handle(NamedCounterMapRequest namedCounterMapRequest, EventContext eventContext) throws Request.RequestException;

}
