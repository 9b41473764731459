/*
 * Callback for ChallengeRequest2 lookups; unlike the other handler methods here,
 * handleChallengeLookup declares no RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface MailboxRequestHandler extends Request.RequestHandler {

    void handleChallengeLookup(ChallengeRequest2 request, EventContext eventContext);

}
