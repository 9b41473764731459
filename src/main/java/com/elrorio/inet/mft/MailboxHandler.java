/*
 * Callback that receives a DomainsAutoStartRequest with its context; it returns nothing and
 * declares no checked exception.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface MailboxHandler extends Request.RequestHandler {
    void process(DomainsAutoStartRequest autoStartRequest, EventContext context);
}
