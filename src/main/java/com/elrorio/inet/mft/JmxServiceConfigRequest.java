/*
 * Carries a final JmxServiceConfiguration, checked with Assert.notNull, to a
 * JmxServiceConfigRequestHandler. accept always returns true once the handler runs, and
 * onNotHandled throws RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class JmxServiceConfigRequest 
  implements Request<JmxServiceConfigRequestHandler> {

  private final JmxServiceConfiguration configuration;
  
  public JmxServiceConfigRequest(JmxServiceConfiguration configuration) {
    Assert.notNull(configuration);
    this.configuration = configuration;
  }

  public boolean accept(JmxServiceConfigRequestHandler handler, EventContext cxt)
  throws RequestException {
    // The handler's outcome is not inspected, but any RequestException it throws propagates out of
    // accept.
    handler.handleJmxServiceConfigRequest(this, cxt);
    return true;
  }
  
  public void onNotHandled() throws RequestException {
    throw new RequestNotHandledException(this);
  }

  public JmxServiceConfiguration getConfiguration() {
    return configuration;
  }
  
}
