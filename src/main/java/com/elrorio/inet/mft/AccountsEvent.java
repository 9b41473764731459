/*
 * Event that collects an Account array from its handlers. fire calls iterateHandlers, a handler
 * supplies the array through setAccounts, which also marks the event handled, and fire then calls
 * assertHandled before returning the event for chaining.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class AccountsEvent extends AbstractEvent {

    /**
     * Stays null until a handler calls setAccounts.
     */
    private Account[] accounts;

    public AccountsEvent(EventContext context) {
        super(context);
    }

    public Account[] getAccounts() {
        return accounts;
    }

    public void setAccounts(Account[] accounts) {
        Assert.notNull(accounts);
        this.accounts = accounts;
        setHandled();
    }

    public AccountsEvent fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Per-handler hook: the cast only succeeds for a SessionEventHandler.
     */
    protected void accept(EventHandler handler) {
        ((SessionEventHandler)handler).handle(this);
    }
}
