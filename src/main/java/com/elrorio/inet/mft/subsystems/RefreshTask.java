/*
 * Runnable whose run calls scanAndSchedule on the directory monitor service it holds.
 */
package com.elrorio.inet.mft.subsystems;

class RefreshTask implements Runnable {
	
	final DirectoryMonitorService2 service;
	
	RefreshTask(DirectoryMonitorService2 service) {
		this.service = service;
	}

	public void run() {
		service.scanAndSchedule();
	}
}
