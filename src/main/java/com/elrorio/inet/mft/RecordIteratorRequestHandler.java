/*
 * Callback that receives a RecordIteratorRequest with its context and may throw
 * Request.RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface RecordIteratorRequestHandler extends Request.RequestHandler {

    void handle(RecordIteratorRequest request, EventContext context)
        throws Request.RequestException;
}
