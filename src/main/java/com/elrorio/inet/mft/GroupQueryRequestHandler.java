/*
 * Callback that GroupQueryRequest.accept invokes; results go back through setNames.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface GroupQueryRequestHandler extends Request.RequestHandler {

    void handle(GroupQueryRequest groupQueryRequest, EventContext eventContext) throws Request.RequestException;

}
