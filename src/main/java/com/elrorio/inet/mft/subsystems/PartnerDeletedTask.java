/*
 * Replays one TradingPartnerDeletedEvent by asking the FailoverService's manager to delete the
 * named partner, with the event context's name as the context. Failures go to
 * FailoverService.reportFailure instead of escaping run, so the thread executing the task sees no
 * exception.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.TradingPartnerDeletedEvent;
import com.elrorio.util.event.EventContext;

class PartnerDeletedTask
  implements Runnable
{
  final EventContext context;
  final TradingPartnerDeletedEvent event;
  final FailoverService service;
  
  PartnerDeletedTask(FailoverService paramFailoverService, EventContext paramEventContext, TradingPartnerDeletedEvent paramTradingPartnerDeletedEvent)
  {
    this.service = paramFailoverService;
    this.context = paramEventContext;
    this.event = paramTradingPartnerDeletedEvent;
  }
  
  public void run()
  {
    try
    {
      this.service.manager.deleteTradingPartner(this.context.getName(), this.event.getPartnerName());
    }
    catch (Exception localException)
    {
      FailoverService.reportFailure(this.service, localException);
    }
  }
}
