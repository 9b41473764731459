/*
 * Receives a UriRequest with its event context; handling may throw Request.RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface PartnerHandler extends Request.RequestHandler {

    void handle(UriRequest uriRequest, EventContext eventContext) throws Request.RequestException;

}
