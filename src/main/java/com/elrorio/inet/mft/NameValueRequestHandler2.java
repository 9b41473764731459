/*
 * Callback that receives a NameValueRequest2 with its context and may throw
 * Request.RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface NameValueRequestHandler2 extends Request.RequestHandler {

    void handle(NameValueRequest2 request, EventContext context) throws Request.RequestException;
}
