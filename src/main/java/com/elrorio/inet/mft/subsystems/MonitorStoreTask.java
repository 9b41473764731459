/*
 * A Runnable that stores the monitor carried by one directory-monitor update event through the
 * failover service's manager, under the event's domain name; any exception goes to
 * FailoverService.reportFailure instead of escaping run.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEvent;

class MonitorStoreTask implements Runnable {

    final DirectoryMonitorUpdatedEvent event;
    final FailoverService failoverService;

    MonitorStoreTask(FailoverService failoverService, DirectoryMonitorUpdatedEvent event) {
        this.failoverService = failoverService;
        this.event = event;
    }

    @Override
    public void run() {
        try {
            failoverService.manager.storeMonitor(event.getDomainName(), event.getMonitor());
        } catch (Exception e) {
            FailoverService.reportFailure(failoverService, e);
        }
    }
}
