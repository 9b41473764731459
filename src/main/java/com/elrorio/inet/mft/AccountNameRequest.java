/*
 * Carries an account to a handler and collects a name for it: the constructor fixes a non-null
 * account, a handler fills in the name through setName, and the caller reads it back with getName.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class AccountNameRequest implements Request<AccountNameRequestHandler> {

    private final Account account;
    /**
     * Stays null until setName is called, so getName returns null before a handler has run.
     */
    private String name;

    public AccountNameRequest(Account account) {
        Assert.notNull(account);
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.isValidString(name);
        this.name = name;
    }

    /**
     * Passes itself to the handler and reports true whether or not the handler set a name.
     */
    public boolean accept(AccountNameRequestHandler handler, EventContext context) throws RequestException {
        handler.handle(this, context);
        return true;
    }

    /**
     * Turns the case where no handler took the request into a RequestNotHandledException.
     */
    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }
}
