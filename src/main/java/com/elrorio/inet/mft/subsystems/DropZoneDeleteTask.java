/*
 * Runnable that asks the failover service's manager to delete the event's zone for the component
 * named by the context. Any exception is handed to FailoverService.reportFailure instead of
 * escaping run.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.DropZoneDeletedEvent;
import com.elrorio.util.event.EventContext;

class DropZoneDeleteTask implements Runnable {
    final EventContext context;
    final DropZoneDeletedEvent event;
    final FailoverService failoverService;


    DropZoneDeleteTask(FailoverService failoverService, EventContext context, DropZoneDeletedEvent event) {
        this.failoverService = failoverService;
        this.context = context;
        this.event = event;
    }

    public void run() {
        try {
            failoverService.manager.deleteDropZone(context.getName(), event.getZoneName());
        } catch (Exception error) {
            FailoverService.reportFailure(failoverService, error);
        }
    }
}
