/*
 * Runnable that stores the event's group under its domain name through the failover service's
 * manager. Any exception goes to FailoverService.reportFailure instead of leaving run.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;

class GroupUpdatedTask implements Runnable {

    final GroupUpdatedEvent event;
    final FailoverService service;

    GroupUpdatedTask(FailoverService service, GroupUpdatedEvent event) {
        this.service = service;
        this.event = event;
    }

    public void run() {
        try {
            service.manager.storeGroup(event.getDomainName(), event.getGroup());
        } catch (Exception e) {
            FailoverService.reportFailure(service, e);
        }
    }
}
