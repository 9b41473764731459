/*
 * Event asking handlers for the account templates under a name; a handler answers with
 * setAccountTemplates, which also marks the event handled, and dispatch then checks that it was
 * handled.
 */
package com.elrorio.inet.mft.management.client.gui.requests;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class AccountTemplatesEvent extends AbstractEvent {
    private final String name;
    private AccountTemplate[] accountTemplates;

    public AccountTemplatesEvent(EventContext context, String name) {
        super(context);
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Null until a handler calls setAccountTemplates.
     */
    public AccountTemplate[] getAccountTemplates() {
        return accountTemplates;
    }

    public void setAccountTemplates(AccountTemplate[] accountTemplates) {
        Assert.notNull(accountTemplates);
        this.accountTemplates = accountTemplates;
        setHandled();
    }

    /**
     * Runs all handlers and then calls assertHandled, unlike AccountsEvent, which returns without
     * that check.
     */
    public AccountTemplatesEvent dispatch() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((AccountTemplatesHandler)handler).handle(this);
    }
}
