package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface NameRequestHandler 
  extends Request.RequestHandler {
  
  public void handleNameRequest(NameRequest2 what, EventContext cxt)
    throws Request.RequestException;
  
}
