/*
 * Callback that receives a ClassRequest with its context and may throw Request.RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface VoidRequestHandler extends Request.RequestHandler {

    void handle(ClassRequest request, EventContext context)
        throws Request.RequestException;
}
