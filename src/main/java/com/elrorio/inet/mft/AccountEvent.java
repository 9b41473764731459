/*
 * Carries an Account through the event system: the constructor binds it to a context, and dispatch
 * calls iterateHandlers and then assertHandled before returning the same event for chaining.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class AccountEvent extends AbstractEvent {

    private final Account account;

    public AccountEvent(EventContext ctx, Account account) {
        super(ctx);
        Assert.notNull(account);
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }

    /**
     * Sets this event to the handled state.
     */
    @Override public void setHandled() {
        super.setHandled();
    }

    public AccountEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * A handler that does not implement EventNoticeHandler makes this cast throw
     * ClassCastException.
     */
    @Override protected void accept(EventHandler handler) {
        ((EventNoticeHandler)handler).visitEventNotice(this);
    }

}
