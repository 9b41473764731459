/*
 * Runnable that saves one added account template through the failover service's manager, under the
 * event's domain name. Any exception from the save goes to FailoverService.reportFailure instead
 * of escaping run.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.AccountTemplateAddedEvent;

class AccountTemplateStoreTask implements Runnable {

    AccountTemplateStoreTask(FailoverService service, AccountTemplateAddedEvent event) {
        this.service = service;
        this.event = event;
    }

    public void run() {
        try {
            service.manager.storeAccountTemplate(event.getDomainName(), event.getTemplate());
        } catch (Exception e) {
            FailoverService.reportFailure(service, e);
        }
    }

    final AccountTemplateAddedEvent event;
    final FailoverService service;
}
