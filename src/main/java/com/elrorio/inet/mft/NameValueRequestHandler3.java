/*
 * Handler contract for NameValueRequest3, receiving the request with its event context and
 * possibly throwing Request.RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface NameValueRequestHandler3 extends Request.RequestHandler {

    void handle(NameValueRequest3 request, EventContext context) throws Request.RequestException;

}
