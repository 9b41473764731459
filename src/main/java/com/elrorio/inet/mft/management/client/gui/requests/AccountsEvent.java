/*
 * Event asking handlers for the accounts under a name; a handler answers with setAccounts, and an
 * event nobody answered yields an empty array.
 */
package com.elrorio.inet.mft.management.client.gui.requests;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class AccountsEvent extends AbstractEvent {
    private final String name;
    private Account[] accounts;

    public AccountsEvent(EventContext context, String name) {
        super(context);
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Account[] getAccounts() {
        // Returns a fresh empty array when no handler answered, so callers never get null.
        return accounts != null ? accounts : new Account[0];
    }

    public void setAccounts(Account[] accounts) {
        Assert.notNull(accounts);
        this.accounts = accounts;
        setHandled();
    }

    /**
     * No handled check here, so an unanswered dispatch returns normally.
     */
    public AccountsEvent dispatch() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((AccountsHandler)handler).handle(this);
    }
}
