/*
 * Stores the drop zone descriptor carried by one DropZoneUpdatedEvent through the
 * FailoverService's manager, using the event context's name. Any exception goes to
 * FailoverService.reportFailure instead of escaping run, so the thread running the task never sees
 * it.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.DropZoneUpdatedEvent;
import com.elrorio.util.event.EventContext;

class DropZoneUpdateTask
  implements Runnable
{
  final EventContext context;
  final DropZoneUpdatedEvent event;
  final FailoverService service;
  
  DropZoneUpdateTask(FailoverService paramFailoverService, EventContext paramEventContext, DropZoneUpdatedEvent paramDropZoneUpdatedEvent)
  {
    this.service = paramFailoverService;
    this.context = paramEventContext;
    this.event = paramDropZoneUpdatedEvent;
  }
  
  public void run()
  {
    try
    {
      this.service.manager.storeDropZone(this.context.getName(), this.event.getZoneDescriptor());
    }
    catch (Exception localException)
    {
      FailoverService.reportFailure(this.service, localException);
    }
  }
}
