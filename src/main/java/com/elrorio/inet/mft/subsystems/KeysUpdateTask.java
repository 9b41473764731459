/*
 * When run, applies the keys carried by a KeystoreChangedEvent to the failover service's manager,
 * handing any exception to FailoverService.reportFailure instead of letting it escape the task.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.KeystoreChangedEvent;

class KeysUpdateTask implements Runnable {

    final KeystoreChangedEvent event;
    final FailoverService service;

    KeysUpdateTask(FailoverService failoverservice, KeystoreChangedEvent event) {
        this.service = failoverservice;
        this.event = event;
    }

    public void run() {
        try {
            service.manager.setKeys(event.getKeys());
        } catch (Exception e) {
            FailoverService.reportFailure(service, e);
        }
    }
}
