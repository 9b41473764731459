package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

/**
 * One row of the account table; two rows are the same account when their logins are equal.
 */
final class AccountInfo {
    private final Account account;

    AccountInfo(Account account) {
        // Rejects a null account at construction, so every getter below can dereference it without
        // a check.
        Assert.notNull(account);
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }

    public String getUsername() {
        return account.getUsername();
    }

    public String getLogin() {
        return account.getLogin();
    }

    public String getOwner() {
        return account.getOwner();
    }

    public String getCompanyName() {
        // A missing company becomes an empty string, so the table never receives null for this
        // column.
        return account.getCompany() != null ? account.getCompany().getName() : "";
    }

    @Override
    public boolean equals(Object o) {
        // Equality rests on the login alone and must stay in step with hashCode.
        return o instanceof AccountInfo && getLogin().equals(((AccountInfo) o).getLogin());
    }

    @Override
    public int hashCode() {
        return getLogin().hashCode();
    }
}
