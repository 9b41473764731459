/*
 * Event carrying a required ConnectionContext. dispatch delegates to the base class's handler
 * iteration. accept casts each handler it receives to TransferEventHandler and passes this event
 * to it.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ProtocolEvent extends AbstractEvent {
   private final ConnectionContext state;

   public ProtocolEvent(EventContext context, ConnectionContext state) {
      super(context);
      Assert.notNull(state);
      this.state = state;
   }

   public ConnectionContext getState() {
      return this.state;
   }

   public void dispatch() {
      this.iterateHandlers();
   }

   /**
    * A handler that is not a TransferEventHandler fails here with a ClassCastException.
    */
   protected void accept(EventHandler handler) {
      ((TransferEventHandler)handler).handle(this);
   }
}
