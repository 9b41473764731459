/*
 * A Runnable that, when run, passes the configuration from a
 * DocumentViewerConfigurationChangedEvent to the failover service's manager. Any exception goes to
 * FailoverService.reportFailure instead of leaving run, so the thread running it sees none.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.DocumentViewerConfigurationChangedEvent;

class DocumentViewerConfigUpdater implements Runnable {
    final DocumentViewerConfigurationChangedEvent event;

    final FailoverService failoverService;

    DocumentViewerConfigUpdater(FailoverService failoverService, DocumentViewerConfigurationChangedEvent event) {
        this.failoverService = failoverService;
        this.event = event;
    }

    public void run() {
        try {
            failoverService.manager.setDocumentViewerConfiguration(event.getConfiguration());
        } catch (Exception e) {
            FailoverService.reportFailure(failoverService, e);
        }
    }
}
