/*
 * Predicate that accepts an account exactly when Account.isEnabled returns true.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.functor.UnaryPredicate;

final class EnabledAccountPredicate extends UnaryPredicate<Account> {
    @Override
    public boolean evaluate(Account account) {
        return account.isEnabled();
    }
}
