/*
 * Handles a service-added event by registering the descriptor with the failover service's manager
 * under the event's domain, then starting it.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.ServiceAddedEvent;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;

class ServiceAddedTask implements Runnable {
    final ServiceAddedEvent event;
    final FailoverService failoverService;

    ServiceAddedTask(FailoverService failoverService, ServiceAddedEvent event) {
        this.failoverService = failoverService;
        this.event = event;
    }

    public void run() {
        try {
            String domainName = event.getDomainName();
            ServiceDescriptor descriptor = event.getDescriptor();
            failoverService.manager.addService(domainName, descriptor);
            // Transport services are only registered here, never started.
            if (descriptor instanceof TransportServiceDescriptor) {
                return;
            }
            failoverService.manager.startService(domainName, descriptor);
        } catch (Exception e) {
            // Failures from either registering or starting go to logStartFailure instead of
            // propagating out of run.
            failoverService.logStartFailure(e);
        }
    }
}
