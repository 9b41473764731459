package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface MailboxRequestHandler extends Request.RequestHandler {

    void handle(MailboxRequest mailboxRequest, EventContext eventContext);

}
