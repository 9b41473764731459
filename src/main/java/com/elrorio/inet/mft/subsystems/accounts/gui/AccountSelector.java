package com.elrorio.inet.mft.subsystems.accounts.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.CancellationException;

/**
 * Makes a new account from a selected one, under a login that none of the accounts has.
 */
public interface AccountSelector {
    /**
     * Throws CancellationException when the user cancels instead of giving a login.
     */
    Account select(Account selected, Account[] accounts) throws CancellationException;
}
