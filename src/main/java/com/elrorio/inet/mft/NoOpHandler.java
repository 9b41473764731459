/*
 * Callback for NoOpRequest, whose accept returns false after process returns.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface NoOpHandler extends Request.RequestHandler {
    void process(NoOpRequest request, EventContext context) throws Request.RequestException;
}
