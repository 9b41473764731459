/*
 * Deletes one account, named by the domain and login that an AccountDeletedEvent carries, through
 * the outer FailoverService's manager when the task runs. Any exception is passed to
 * FailoverService.reportFailure and does not escape run.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.datastore.AccountDeletedEvent;

class AccountDeleteTask implements Runnable {

    final AccountDeletedEvent event;
    final FailoverService outer;

    AccountDeleteTask(FailoverService outer, AccountDeletedEvent event) {
        this.outer = outer;
        this.event = event;
    }

    public void run() {
        try {
            outer.manager.deleteAccount(event.getDomainName(), event.getLogin());
        } catch (Exception e) {
            FailoverService.reportFailure(outer, e);
        }
    }

}
