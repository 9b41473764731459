/*
 * Runnable that stores the domain's reverse proxy carried by an update event through the failover
 * service's manager. Any exception goes to FailoverService.reportFailure instead of escaping the
 * running thread.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.resources.ReverseProxyUpdatedEvent;

class ReverseProxyStoreTask implements Runnable {

    final ReverseProxyUpdatedEvent event;
    final FailoverService service;

    ReverseProxyStoreTask(FailoverService service, ReverseProxyUpdatedEvent event) {
        this.service = service;
        this.event = event;
    }

    @Override
    public void run() {
        try {
            service.manager.storeReverseProxy(event.getDomainName(), event.getReverseProxy());
        } catch (Exception e) {
            FailoverService.reportFailure(service, e);
        }
    }

}
