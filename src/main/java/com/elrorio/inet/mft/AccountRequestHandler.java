/*
 * Callback for AccountRequest, whose accept returns whatever boolean visitAccountRequest gives
 * back.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface AccountRequestHandler extends Request.RequestHandler {

	boolean visitAccountRequest(AccountRequest accountrequest, EventContext context) throws Request.RequestException;
}
