/*
 * Runs as a task that applies a changed service configuration for one domain through the failover
 * service's manager, passing any exception to FailoverService.reportFailure instead of letting it
 * leave run.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.ServiceConfigurationChangedEvent;

class ServiceConfigurationTask implements Runnable {

    final ServiceConfigurationChangedEvent event;
    final FailoverService service;

    ServiceConfigurationTask(FailoverService failoverService, ServiceConfigurationChangedEvent event) {
        this.service = failoverService;
        this.event = event;
    }

    public void run() {
        try {
            service.manager.setServiceConfiguration(event.getDomainName(), event.getConfiguration());
        } catch (Exception e) {
            FailoverService.reportFailure(service, e);
        }
    }

}
