/*
 * Receives a DomainRequest3 with its context; handling may throw Request.RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface TransferHandler2 extends Request.RequestHandler {

    void handle(DomainRequest3 domainRequest, EventContext eventContext) throws Request.RequestException;

}
