/*
 * Runnable whose only work is to call clearSnapshot on the directory monitor service it was built
 * with.
 */
package com.elrorio.inet.mft.subsystems;

class HiCallbackTask implements Runnable {
    final DirectoryMonitorService2 service;

    HiCallbackTask(DirectoryMonitorService2 directorymonitorservice2) {
        super();
        service = directorymonitorservice2;
    }

    public void run() {
        service.clearSnapshot();
    }
}
