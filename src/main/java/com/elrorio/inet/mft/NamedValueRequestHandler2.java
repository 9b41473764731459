/*
 * Receives a NamedValueRequest3 with its event context and may throw Request.RequestException
 * while handling it.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface NamedValueRequestHandler2 extends Request.RequestHandler {

    void handle(NamedValueRequest3 namedValueRequestHandle, EventContext eventContext) throws Request.RequestException;

}
