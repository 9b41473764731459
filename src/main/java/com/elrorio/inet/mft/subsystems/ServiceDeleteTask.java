/*
 * Deletes the service described by a ServiceDeletedEvent through the failover service's manager,
 * using the event's domain name and descriptor. Any exception goes to
 * FailoverService.reportFailure instead of escaping run.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.ServiceDeletedEvent;

class ServiceDeleteTask implements Runnable {
	final ServiceDeletedEvent event;
	final FailoverService service;

	ServiceDeleteTask(FailoverService failoverService, ServiceDeletedEvent serviceDeletedEvent) {
		super();
		service = failoverService;
		event = serviceDeletedEvent;
	}

	public void run() {
		try {
			service.manager.deleteService(event.getDomainName(), event.getDescriptor());
		}
		catch (Exception exception) {
			FailoverService.reportFailure(service, exception);
		}
	}
}
