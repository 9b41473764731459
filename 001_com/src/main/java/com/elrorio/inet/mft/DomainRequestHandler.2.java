package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface DomainRequestHandler 
  extends Request.RequestHandler {
  
  public void handleDomainRequest(DomainRequest2 what, EventContext cxt)
    throws Request.RequestException;
  
}
