/*
 * Wraps a request context and an optional account so that views can ask permission questions about
 * that account, and so that account changes go out as events. setAccount must be called first;
 * until then every check returns false and getAccountVO returns an empty value object.
 * storeAccount ignores the held account: it dispatches an event for the account passed in and
 * rethrows any handling failure as the unchecked DAOException.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.HandleException;

@SuppressObfuscation
public class AccountViewHelper  {

    private RequestContext context;
    private Account account;

    public AccountViewHelper(RequestContext context) {
        this.context = context;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public AccountVO getAccountVO() {
        return account != null ? AccountVO.valueOf(account) : new AccountVO();
    }

    public boolean isDomainAdmin() {
        // A non-null administration is what marks a domain admin. The two checks below depend on
        // this guard so that they never call a method on a null administration.
        return account != null && account.getAdministration() != null;
    }

    public boolean isUrlBrandingAllowed() {
        return isDomainAdmin() && account.getAdministration().isAllowUrlBranding();
    }

    public boolean isDropZoneManagementAllowed() {
        return isDomainAdmin() && account.getAdministration().isAllowDropZone();
    }

    public boolean isPasswordChangingAllowed() {
        return account != null && account.getPasswordChangingAllowed();
    }

    public void storeAccount(Account account) throws DAOException {
        try {
            AccountEvent accountEvent = new AccountEvent(context.getDomainContext(),account);
            accountEvent.dispatch();
        } catch (HandleException e) {
            throw new DAOException(e);
        }
    }

    public class DAOException extends RuntimeException {

        public DAOException(Throwable cause) {
            super(cause);
        }
    }

    public class AccountNotFoundException extends Exception {

    }

}
