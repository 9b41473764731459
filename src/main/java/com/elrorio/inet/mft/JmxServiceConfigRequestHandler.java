/*
 * Callback contract through which a handler receives a JmxServiceConfigRequest with its event
 * context; it returns nothing.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface JmxServiceConfigRequestHandler
  extends Request.RequestHandler {
  
  public void handleJmxServiceConfigRequest(JmxServiceConfigRequest req, EventContext cxt)
    throws Request.RequestException;
  
}
