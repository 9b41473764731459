/*
 * Callback that receives a NamedValueRequest with its context; it may throw RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface TransferHandler extends Request.RequestHandler {
    void process(NamedValueRequest request, EventContext context) throws Request.RequestException;
}
