/*
 * Callback that receives PassiveRequest objects through handlePassiveRequest, with their event
 * context.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface TransferRequestHandler extends Request.RequestHandler {

    void handlePassiveRequest(PassiveRequest passiveRequest, EventContext eventContext) throws Request.RequestException;

}
