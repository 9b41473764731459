package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * A service manager that removes the service it keeps for a domain when a {@link NameRequest2} names it.
 */
public interface RemoveServiceRequestHandler extends NameRequestHandler {

    void handleRemove(NameRequest2 request, EventContext context) throws Request.RequestException;

    /**
     * Routes every name request to handleRemove, so implementers supply only that method.
     */
    default void handleNameRequest(NameRequest2 request, EventContext context) throws Request.RequestException {
        handleRemove(request, context);
    }
}
