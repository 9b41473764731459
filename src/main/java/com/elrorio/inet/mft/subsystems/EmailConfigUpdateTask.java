/*
 * Runnable that applies the email service descriptor carried by a configuration change event to
 * the failover service's manager; any Exception goes to FailoverService.reportFailure instead of
 * leaving run.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.EmailServiceConfigurationChangedEvent;

class EmailConfigUpdateTask implements Runnable {
	
	final EmailServiceConfigurationChangedEvent event;
	final FailoverService service;

	EmailConfigUpdateTask(FailoverService service, EmailServiceConfigurationChangedEvent event) {
		this.service = service;
		this.event = event;
	}

	public void run() {
		try {
			service.manager.setEmailServiceConfiguration(event.getDescriptor());
		} catch (Exception ex) {
			FailoverService.reportFailure(service, ex);
		}
	}
}
