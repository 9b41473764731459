/*
 * Callback contract through which a handler receives a TimedNameRequest and the event context of
 * its dispatch.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface TimedNameRequestHandler 
  extends Request.RequestHandler {
  
  public void handle(TimedNameRequest request, EventContext cxt)
    throws Request.RequestException;

}
