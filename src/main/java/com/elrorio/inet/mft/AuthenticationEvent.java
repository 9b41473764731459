/*
 * Carries a password, and optionally an account, to AuthenticationEventHandler implementations.
 * fire runs the handlers and then rethrows any AuthenticationException2 that a handler stored
 * through setException. setException also marks the event handled; if no handler calls it, fire
 * returns normally.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class AuthenticationEvent extends AbstractEvent {

    private final Account account;

    private final char[] password;

    /**
     * True only when the account constructor is used; the password-only constructor leaves account
     * null.
     */
    private boolean accountBased;

    private AuthenticationException2 exception;


    public AuthenticationEvent(EventContext context, char[] password) {

        super(context);

        Assert.notNull(password);
        this.password = password;

        this.account = null;

        this.accountBased = false;
    }


    public AuthenticationEvent(EventContext context, Account account, char[] password) {

        super(context);

        Assert.notNull(account);
        this.account = account;

        this.accountBased = true;

        Assert.notNull(password);
        this.password = password;
    }


    public Account getAccount() {

        return account;
    }


    public boolean isAccountBased() {

        return accountBased;
    }


    public char[] getPassword() {

        return password;
    }


    public void setException(AuthenticationException2 exception) {

        Assert.notNull(exception);

        this.exception = exception;

        setHandled();
    }


    public void fire() throws AuthenticationException2 {
        
        // Handlers run first so that an exception stored by any of them is seen by the check
        // below; a later setException replaces an earlier one.
        iterateHandlers();

        if (exception != null) {
         
            throw exception;
        }
    }


    @Override
    protected void accept(EventHandler handler) {

        ((AuthenticationEventHandler) handler).handle(this);
    }
}
