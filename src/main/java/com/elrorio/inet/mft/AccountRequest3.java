/*
 * Carries a non-null Account to an AccountRequestHandler3. accept returns whatever the handler
 * returns, and onNotHandled throws RequestNotHandledException naming this request.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class AccountRequest3 implements Request<AccountRequestHandler3> {

    private final Account account;

    
    public AccountRequest3(Account account) {

        Assert.notNull(account);
        this.account = account;
    }


    public boolean accept(AccountRequestHandler3 handler, EventContext context) throws RequestException {

        // The result is the handler's own answer, so the handler, not this class, decides what
        // accept reports.
        return handler.handle(this, context);
    }


    public void onNotHandled() throws RequestException {

        throw new RequestNotHandledException(this);
    }


    public Account getAccount() {

        return account;
    }
}
