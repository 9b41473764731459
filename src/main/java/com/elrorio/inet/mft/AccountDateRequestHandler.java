/*
 * Handler contract for processing an AccountDateRequest within an event context; failures surface
 * as Request.RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface AccountDateRequestHandler extends Request.RequestHandler {

    void handle(AccountDateRequest request, EventContext context) throws Request.RequestException;

}
