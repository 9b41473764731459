/*
 * Runnable that pushes the driver list carried by a database driver change event into the failover
 * service's manager; any Exception goes to FailoverService.reportFailure instead of leaving run.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.DBDriversChangedEvent;

class DbDriversUpdateTask implements Runnable {
	
	final DBDriversChangedEvent event;
	final FailoverService service;
	
	DbDriversUpdateTask(FailoverService service, DBDriversChangedEvent event) {
		this.service = service;
		this.event = event;
	}

	public void run() {
		try {
			service.manager.setDbDrivers(event.getDrivers());
		} catch (Exception ex) {
			FailoverService.reportFailure(service, ex);
		}
	}
}
