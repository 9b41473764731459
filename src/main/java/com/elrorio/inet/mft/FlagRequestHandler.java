/*
 * Callback contract through which a handler answers a ServiceCreationRequest with a boolean, given
 * the event context.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface FlagRequestHandler 
  extends Request.RequestHandler {
  
  public boolean handleCreate(ServiceCreationRequest what, EventContext cxt)
    throws Request.RequestException;
  
}
