package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Registers a new domain, posted as a {@link DomainRequest3} when the management creates it.
 */
public interface DomainCreateRequestHandler extends TransferHandler2 {

    void handleDomainCreateRequest(DomainRequest3 request, EventContext context) throws Request.RequestException;

    /**
     * Routes the generic handle call to handleDomainCreateRequest, the one method that
     * implementers must supply.
     */
    default void handle(DomainRequest3 domainRequest, EventContext eventContext) throws Request.RequestException {
        handleDomainCreateRequest(domainRequest, eventContext);
    }
}
