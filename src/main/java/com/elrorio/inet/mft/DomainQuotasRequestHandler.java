package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Answers a {@link DomainRequest4} with the transfer quotas of the domain's accounts.
 */
public interface DomainQuotasRequestHandler extends DomainRequestHandler {

    /**
     * Declared abstract here, which replaces the default in DomainRequestHandler that throws
     * RequestNotHandledException.
     */
    void handle(DomainRequest4 request, EventContext eventContext) throws Request.RequestException;
}
