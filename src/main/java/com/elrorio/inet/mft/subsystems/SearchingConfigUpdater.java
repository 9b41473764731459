/*
 * Runnable that applies the configuration carried by a searching-service change event to the
 * failover service's manager. Any exception is passed to FailoverService.reportFailure instead of
 * escaping from run.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.SearchingServiceConfigurationChangedEvent;

class SearchingConfigUpdater implements Runnable {

    final SearchingServiceConfigurationChangedEvent changedEvent;
    final FailoverService failoverService;

    SearchingConfigUpdater(FailoverService failoverService, SearchingServiceConfigurationChangedEvent changedEvent) {
        this.failoverService = failoverService;
        this.changedEvent = changedEvent;
    }

    public void run() {
        try {
            failoverService.manager.setSearchingServiceConfiguration(changedEvent.getConfiguration());
        }
        catch (Exception e) {
            FailoverService.reportFailure(failoverService, e);
        }
    }
}
