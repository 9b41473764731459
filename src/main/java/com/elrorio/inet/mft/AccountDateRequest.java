/*
 * Carries an account, a name, an alias, an int limit and a timestamp to an
 * AccountDateRequestHandler. The constructor checks the inputs, accept passes the request to the
 * handler, and the handler reads the values back through the getters.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Date;

public class AccountDateRequest implements Request<AccountDateRequestHandler> {
    private final Account account;
    private final String name;
    private final String alias;
    private final int limit;
    private final Date timestamp;

    /**
     * Account and timestamp must be non-null, and name and alias must pass Assert.isValidString;
     * limit is stored with no range check, so zero or negative values get through.
     */
    public AccountDateRequest(Account account, String name, String alias, int limit, Date timestamp) {
        Assert.notNull(account);
        this.account = account;
        Assert.isValidString(name);
        this.name = name;
        Assert.isValidString(alias);
        this.alias = alias;
        this.limit = limit;
        Assert.notNull(timestamp);
        this.timestamp = timestamp;
    }

    /**
     * Returns true every time the handler call completes, and any RequestException from the
     * handler propagates unchanged.
     */
    public boolean accept(AccountDateRequestHandler handler, EventContext context) throws RequestException {
        handler.handle(this, context);
        return true;
    }

    /**
     * Throws RequestNotHandledException carrying this request.
     */
    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public Account getAccount() {
        return account;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public int getLimit() {
        return limit;
    }

    public Date getTimestamp() {
        return timestamp;
    }

}
