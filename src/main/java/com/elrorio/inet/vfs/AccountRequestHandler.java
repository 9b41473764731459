/*
 * Callback that receives an AccountRequest with its event context and may throw
 * Request.RequestException.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface AccountRequestHandler extends Request.RequestHandler {

    void handle(AccountRequest getRequest, EventContext getContext) throws Request.RequestException;
}
