/*
 * Callback for ChallengeRequest; that request's accept returns true once process returns without
 * throwing.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ChallengeHandler extends Request.RequestHandler {
    void process(ChallengeRequest challengeRequest, EventContext context) throws Request.RequestException;
}
