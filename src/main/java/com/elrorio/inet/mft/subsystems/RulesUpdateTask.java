/*
 * Applies one IP access rules update to the failover service's manager, using the event's domain
 * name and rules; any exception goes to FailoverService.reportFailure instead of leaving run.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.security.IPAccessRulesUpdatedEvent;

class RulesUpdateTask implements Runnable {

    final IPAccessRulesUpdatedEvent event;

    final FailoverService service;

    RulesUpdateTask(FailoverService service, IPAccessRulesUpdatedEvent event) {
        this.service = service;
        this.event = event;
    }

    public void run() {
        try {
            service.manager.setAccessRules(event.getDomainName(), event.getRules());
        } catch (Exception ex) {
            FailoverService.reportFailure(service, ex);
        }
    }
}
