/*
 * Runs one account-template deletion for a deleted-template event, passing the event's domain and
 * template names to the FailoverService's manager; any exception goes to
 * FailoverService.reportFailure and does not escape run.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.AccountTemplateDeletedEvent;

class AccountTemplateDeleteTask
implements Runnable {
    final FailoverService outer;
    final AccountTemplateDeletedEvent event;

    AccountTemplateDeleteTask(FailoverService service, AccountTemplateDeletedEvent event) {
        this.outer = service;
        this.event = event;
    }

    public void run() {
        try {
            this.outer.manager.deleteAccountTemplate(this.event.getDomainName(), this.event.getTemplateName());
        }
        catch (Exception e) {
            FailoverService.reportFailure(this.outer, e);
        }
    }
}
