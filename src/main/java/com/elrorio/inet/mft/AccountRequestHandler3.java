/*
 * Handler for AccountRequest3; the boolean from handle is passed back unchanged by
 * AccountRequest3.accept.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface AccountRequestHandler3 extends Request.RequestHandler {

    boolean handle(AccountRequest3 accountRequest, EventContext context) throws Request.RequestException;

}
