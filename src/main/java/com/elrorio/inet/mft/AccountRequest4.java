/*
 * A request naming an account and its VirtualFile store, handed to a ClientRequestHandler through
 * accept; name, account and store are fixed at construction, while selectors stay null until
 * setSelectors is called.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class AccountRequest4 implements Request<ClientRequestHandler> {

    private final String name;
    private final Account account;
    private final VirtualFile store;
    /**
     * Null until setSelectors runs; getSelectors returns whatever array was last stored, by
     * reference.
     */
    private String[] selectors;

    public AccountRequest4(String name, Account account, VirtualFile store) {
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(store);
        this.store = store;
    }

    /**
     * Forwards to the handler's overload for this type and returns true whenever handle returns
     * without throwing.
     */
    public boolean accept(ClientRequestHandler handler, EventContext ctx) throws RequestException {
        handler.handle(this, ctx);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public Account getAccount() {
        return account;
    }

    public VirtualFile getStore() {
        return store;
    }

    public String[] getSelectors() {
        return selectors;
    }

    /**
     * Because of varargs, a call with no arguments stores an empty array rather than null.
     */
    public void setSelectors(String... selectors) {
        Assert.notNull(selectors);
        this.selectors = selectors;
    }
}
