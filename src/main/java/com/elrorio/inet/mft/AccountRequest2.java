/*
 * Wraps a non-null Account in a request that is dispatched to an AccountRequestHandler2. The
 * handler reads the account and may record its answer in the enabled flag, which the caller reads
 * back after dispatch.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Request carrying an {@link com.elrorio.inet.vfs.Account} object and a flag set by its handler.
 *
 */
public class AccountRequest2 implements Request<AccountRequestHandler2> {

    private final Account account;
    /**
     * Defaults to false and stays false until a handler calls setEnabled.
     */
    private boolean enabled;

    public AccountRequest2(Account account) {
        Assert.notNull(account);
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns true unconditionally once handle returns without throwing.
     */
    public boolean accept(AccountRequestHandler2 requestHandler, EventContext eventContext) throws RequestException {
        requestHandler.handle(this, eventContext);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new Request.RequestNotHandledException(this);
    }
}
