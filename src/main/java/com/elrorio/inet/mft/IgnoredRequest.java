/*
 * A stateless request: accept shows it to an IgnoredRequestHandler and then always returns false.
 * If no handler takes it, onNotHandled does nothing.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class IgnoredRequest
  implements Request<IgnoredRequestHandler> {

  public boolean accept(IgnoredRequestHandler handler, EventContext cxt)
   throws RequestException {
    handler.handleIgnoredRequest(this, cxt);
    return false;
  }
  
  public void onNotHandled() throws RequestException {
    // NoOp
  }
  
}
