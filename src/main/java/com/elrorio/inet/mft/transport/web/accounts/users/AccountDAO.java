/*
 * Adapts account storage to the DataAccessObject interface, keyed by login. Each operation becomes
 * a request or event on a shared EventContext: reads post an AccountRequest, while writes, deletes
 * and listing dispatch or fire events. Every failure from that layer surfaces as a DAOException.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.AccountsEvent;
import com.elrorio.inet.mft.NamedEvent;
import com.elrorio.inet.mft.transport.web.DataAccessObject;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.Request;

class AccountDAO implements DataAccessObject<Account, String> {

    /**
     * Context that every request and event is sent to; the constructor requires it to be non-null.
     */
    private final EventContext domain;

    AccountDAO(EventContext domain) {
        Assert.notNull(domain);

        this.domain = domain;
    }

    public Account find(String login) throws DAOException {
        try {
            AccountRequest request = new AccountRequest(login);
            return domain.post(request).getAccount();
        } catch (Request.RequestException e) {
            throw new DAOException(e);
        }
    }

    /**
     * Dispatches the same event as update, so inserting and updating behave alike; the key
     * returned is the account's login.
     */
    public String insert(Account account) throws DAOException {
        update(account);
        return account.getLogin();
    }

    public void update(Account account) throws DAOException {
        try {
            new AccountEvent(domain, account).dispatch();
        } catch (HandleException e) {
            throw new DAOException(e);
        }
    }

    /**
     * Only the login travels with the event, so the account to delete is identified by login
     * alone.
     */
    public void delete(Account account) throws DAOException {
        try {
            new NamedEvent(domain, account.getLogin()).dispatch();
        } catch (HandleException e) {
            throw new DAOException(e);
        }
    }

    /**
     * Uses fire rather than dispatch because the account list is read back from the returned
     * event.
     */
    public Account[] items() throws DAOException {
        try {
            return new AccountsEvent(domain).fire().getAccounts();
        } catch (HandleException e) {
            throw new DAOException(e);
        }
    }
}
