/*
 * Runnable that deletes one directory monitor, named by the domain and monitor name carried in a
 * deleted-monitor event, through the failover service's manager, and hands any exception to
 * FailoverService.reportFailure.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEvent;

class DeleteMonitorTask implements Runnable {

    final DirectoryMonitorDeletedEvent event;
    final FailoverService listener;

    DeleteMonitorTask(FailoverService listener, DirectoryMonitorDeletedEvent event) {
        this.listener = listener;
        this.event = event;
    }

    public void run() {
        try {
            listener.manager.deleteMonitor(event.getDomainName(), event.getMonitorName());
        } catch (Exception e) {
            FailoverService.reportFailure(listener, e);
        }
    }
}
