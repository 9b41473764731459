/*
 * Callback contract through which a handler receives a DomainRequest together with the event
 * context of its dispatch.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface BasicDomainRequestHandler 
  extends Request.RequestHandler {
  
  public void handleDomainRequest(DomainRequest request, EventContext cxt)
    throws Request.RequestException;
  
}
