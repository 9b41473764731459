/*
 * Request whose result slot, an array of account templates, is filled by the handler that accept
 * passes it to and then read back with getAccountTemplates.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class AccountTemplatesRequest implements Request<AccountTemplatesRequestHandler> {

    /**
     * Null until a handler calls setAccountTemplates; the array is stored as given.
     */
    private AccountTemplate[] accountTemplates;

    public boolean accept(AccountTemplatesRequestHandler handler, EventContext context) throws RequestException {
        handler.handle(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public AccountTemplate[] getAccountTemplates() {
        return accountTemplates;
    }

    /**
     * Rejects null through Assert.notNull; an empty array is accepted.
     */
    public void setAccountTemplates(AccountTemplate[] accountTemplates) {
        Assert.notNull(accountTemplates);
        this.accountTemplates = accountTemplates;
    }
}
