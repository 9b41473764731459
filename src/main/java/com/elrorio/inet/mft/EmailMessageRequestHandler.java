/*
 * Callback that receives an EmailMessageRequest with its context and may throw
 * Request.RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface EmailMessageRequestHandler extends Request.RequestHandler {

    void handle(EmailMessageRequest request, EventContext context)
        throws Request.RequestException;
}
