package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;

/**
 * Stops the domain that a {@link NamedRequest2} names; the request goes to every handler.
 */
public interface DomainStopRequestHandler extends NamedRequestHandler {

    void handleDomainStopRequest(NamedRequest2 request, EventContext context);

    /**
     * Every NamedRequest2 passed to handle becomes a stop. No checked exception can escape.
     */
    default void handle(NamedRequest2 request, EventContext context) {
        handleDomainStopRequest(request, context);
    }
}
