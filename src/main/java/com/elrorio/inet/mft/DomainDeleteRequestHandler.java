package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Deletes the domain that a {@link NameRequest2} names.
 */
public interface DomainDeleteRequestHandler extends NameRequestHandler {

    void onDeleteDomain(NameRequest2 request, EventContext context) throws Request.RequestException;

    /**
     * Routes every name request to onDeleteDomain, so an implementor treats any NameRequest2 it
     * receives as a delete.
     */
    default void handleNameRequest(NameRequest2 request, EventContext context) throws Request.RequestException {
        onDeleteDomain(request, context);
    }
}
