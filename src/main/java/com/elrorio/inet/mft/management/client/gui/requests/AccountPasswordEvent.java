/*
 * Event asking bound handlers to set a password for an account, carrying a name, the account, the
 * password chars and a forced flag. Handlers report problems through setFailure, which stores the
 * exception and marks the event handled; execute runs every handler and then throws the stored
 * failure.
 */
package com.elrorio.inet.mft.management.client.gui.requests;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class AccountPasswordEvent extends AbstractEvent {
    private final String name;
    private final Account account;
    private final char[] password;
    private final boolean forced;
    private HandlerException failure;

    /**
     * name, account and password must be non-null; forced may be either value.
     */
    public AccountPasswordEvent(EventContext context, String name, Account account, char[] password, boolean forced) {
        super(context);
        boolean sharedFlag = ComponentCollectionEvent.sharedFlag;
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(password);
        // The caller's array is kept as is, so later changes to it are visible to handlers.
        this.password = password;
        this.forced = forced;

        if (sharedFlag) {
            flipped = !flipped;
        }
    }

    public String getName() {
        return name;
    }

    public Account getAccount() {
        return account;
    }

    public char[] getPassword() {
        return password;
    }

    public boolean isForced() {
        return forced;
    }

    /**
     * A second call replaces the earlier exception, so execute throws only the last one recorded.
     */
    public void setFailure(HandlerException exception) {
        Assert.notNull(exception);
        failure = exception;
        setHandled();
    }

    /**
     * Returns normally when no handler recorded a failure, including when no handler ran at all.
     */
    public void execute() throws HandlerException {
        iterateHandlers();
        if (failure != null) {
            throw failure;
        }
    }

    /**
     * Every handler bound for this event must implement AccountPasswordHandler, or this cast
     * throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((AccountPasswordHandler)handler).handle(this);
    }
}
