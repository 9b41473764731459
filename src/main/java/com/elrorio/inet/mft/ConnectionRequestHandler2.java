/*
 * Handler contract that processes a TransferRequest within an event context and may fail with
 * RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ConnectionRequestHandler2 extends Request.RequestHandler {

   void handle(TransferRequest request, EventContext context) throws Request.RequestException;
}
