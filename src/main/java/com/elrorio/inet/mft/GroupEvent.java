/*
 * Event carrying a required Group. dispatch runs the registered handlers and then calls
 * assertHandled, which can raise HandleException, so at least one handler is expected to call
 * setHandled.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class GroupEvent extends AbstractEvent {

   private final Group group;

   public GroupEvent(EventContext context, Group group) {
      super(context);

      Assert.notNull(group);
      this.group = group;
   }

   public Group getGroup() {
      return group;
   }

   /**
    * Public entry point through which a handler marks this event handled before assertHandled
    * runs.
    */
   public void setHandled() {
      super.setHandled();
   }

   public GroupEvent dispatch() throws HandleException {
      iterateHandlers();
      assertHandled();
      return this;
   }

   /**
    * Every handler reached here must implement EventTriggerHandler, or the cast throws
    * ClassCastException.
    */
   protected void accept(EventHandler handler) {
      ((EventTriggerHandler) handler).visitEventTrigger(this);
   }
}
