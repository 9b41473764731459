/*
 * An event carrying a required name. dispatch runs iterateHandlers from AbstractEvent, then calls
 * assertHandled, then returns this so calls can be chained. accept casts every handler to
 * ProgressEventHandler, so a handler of any other type causes a ClassCastException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class NamedEvent
  extends AbstractEvent {
  
  private final String name;
  
  public NamedEvent(EventContext eventContext, String name) {
    super(eventContext);
    Assert.notNull(name);
    this.name = name;
  }
  
  public String getName() {
    return name;
  }
  
  /**
   * Overridden so that a handler outside the AbstractEvent hierarchy can mark this event as
   * handled.
   */
  public void setHandled() {
    super.setHandled();
  }
  
  public NamedEvent dispatch()
    throws HandleException {
    iterateHandlers();
    assertHandled();
    return this;
  }

  protected void accept(EventHandler eventHandler) {
     ((ProgressEventHandler) eventHandler).handle(this);
  }

}
