/*
 * Orders accounts by login using String.compareTo, which compares case-sensitively. The
 * package-level constructor ignores its PanelCloseAdapter argument and delegates to the private
 * one.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.vfs.Account;

import java.util.Comparator;

class AccountLoginComparator
implements Comparator<Account> {
    private AccountLoginComparator() {
    }

    @Override
    public int compare(Account o1, Account o2) {
        return o1.getLogin().compareTo(o2.getLogin());
    }

    AccountLoginComparator(PanelCloseAdapter panelCloseAdapter) {
        this();
    }
}
