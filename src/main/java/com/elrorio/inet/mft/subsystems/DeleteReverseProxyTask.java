/*
 * Runnable that asks the failover service's manager to delete the reverse proxy named by a
 * deletion event, using its domain and proxy names. Any exception is handed to
 * FailoverService.reportFailure together with the service, so nothing escapes run.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.resources.ReverseProxyDeletedEvent;

class DeleteReverseProxyTask implements Runnable {

    final ReverseProxyDeletedEvent event;
    final FailoverService service;

    DeleteReverseProxyTask(FailoverService service, ReverseProxyDeletedEvent event) {
        this.service = service;
        this.event = event;
    }

    public void run() {
        try {
            service.manager.deleteReverseProxy(event.getDomainName(), event.getReverseProxyName());
        }
        catch (Exception e) {
            FailoverService.reportFailure(service, e);
        }
    }
}
