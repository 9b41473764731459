package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Starts a domain, posted as a {@link DomainRequest} to every handler (the domain service and each
 * service manager).
 */
public interface DomainStartRequestHandler extends DomainRequestHandler {

    void handleDomainStartRequest(DomainRequest request, EventContext context) throws Request.RequestException;

    /**
     * Every DomainRequest reaching this handler becomes a start, so an implementor cannot use
     * DomainRequest for anything else.
     */
    default void handleDomainRequest(DomainRequest request, EventContext context) throws Request.RequestException {
        handleDomainStartRequest(request, context);
    }
}
