/*
 * Runnable that pushes the management access configuration from a change event into the failover
 * service's manager when run; an Exception there goes to FailoverService.reportFailure, so the
 * running thread never sees it.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.ManagementAccessServiceConfigurationChangedEvent;

class ManagementAccessConfigUpdateTask implements Runnable {
	
	final ManagementAccessServiceConfigurationChangedEvent event;
	final FailoverService service;

	ManagementAccessConfigUpdateTask(FailoverService service, ManagementAccessServiceConfigurationChangedEvent event) {
		this.service = service;
		this.event = event;
	}

	public void run() {
		try {
			service.manager.setManagementAccessServiceConfiguration(event.getConfiguration());
		} catch (Exception e) {
			FailoverService.reportFailure(service, e);
		}
	}
}
