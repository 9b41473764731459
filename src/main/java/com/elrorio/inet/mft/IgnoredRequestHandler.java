/*
 * Callback contract through which a handler receives an IgnoredRequest and the event context; it
 * returns nothing.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface IgnoredRequestHandler 
  extends Request.RequestHandler {
  
  public void handleIgnoredRequest(IgnoredRequest what, EventContext cxt)
    throws Request.RequestException;

}
