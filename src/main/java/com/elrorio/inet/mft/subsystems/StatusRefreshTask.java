/*
 * Runnable whose run calls refresh on the directory monitor service it holds.
 */
package com.elrorio.inet.mft.subsystems;

class StatusRefreshTask implements Runnable {
	
	final DirectoryMonitorService2 service;
	
	StatusRefreshTask(DirectoryMonitorService2 service) {
		this.service = service;
	}

	public void run() {
		service.refresh();
	}
}
