/*
 * Callback contract through which a handler receives a KeyRequest and the event context of its
 * dispatch.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface KeyRequestHandler 
  extends Request.RequestHandler {
  
  public void handle(KeyRequest what, EventContext cxt)
    throws Request.RequestException;
  
}
