/*
 * Runnable that stores the account carried by an AccountUpdatedEvent under its domain name through
 * the owning FailoverService's manager. Any exception goes to FailoverService.reportFailure
 * instead of escaping the executing thread.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;

class AccountUpdatedTask implements Runnable {
    final AccountUpdatedEvent event;
    final FailoverService owner;

    AccountUpdatedTask(FailoverService owner, AccountUpdatedEvent event) {
        this.owner = owner;
        this.event = event;
    }

    public void run() {
        try {
            owner.manager.storeAccount(event.getDomainName(), event.getAccount());
        } catch (Exception e) {
            FailoverService.reportFailure(owner, e);
        }
    }
}
