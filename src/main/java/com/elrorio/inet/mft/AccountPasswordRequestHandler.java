/*
 * Callback that receives an AccountPasswordRequest with its EventContext, returns a boolean and
 * may throw Request.RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface AccountPasswordRequestHandler extends Request.RequestHandler {

    boolean handle(AccountPasswordRequest request, EventContext context) throws Request.RequestException;
}
