package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Handles requests carrying an {@link com.elrorio.inet.vfs.Account} object.
 *
 */
public interface AccountRequestHandler2 extends Request.RequestHandler {

    void handle(AccountRequest2 request, EventContext context);

}
