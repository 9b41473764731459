/*
 * Stores the partner carried by an update event through the failover service's manager, under the
 * event context's name. Exceptions are caught and passed to FailoverService.reportFailure with the
 * service, so none leave run.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.TradingPartnerUpdatedEvent;
import com.elrorio.util.event.EventContext;

class TradingPartnerStoreTask implements Runnable {

    TradingPartnerStoreTask(FailoverService service, EventContext context, TradingPartnerUpdatedEvent event) {
        this.service = service;
        this.context = context;
        this.event = event;
    }

    public void run() {
        try {
            service.manager.storeTradingPartner(context.getName(), event.getPartner());
        } catch (Exception ex) {
            FailoverService.reportFailure(service, ex);
        }
    }

    private final EventContext context;
    private final TradingPartnerUpdatedEvent event;
    final FailoverService service;
}
