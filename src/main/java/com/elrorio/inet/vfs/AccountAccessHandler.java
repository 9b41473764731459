/*
 * Callback that receives an AccountAccessRequest with its event context and may throw
 * Request.RequestException.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface AccountAccessHandler extends Request.RequestHandler {

    void handle(AccountAccessRequest getRequest, EventContext getContext) throws Request.RequestException;
}
