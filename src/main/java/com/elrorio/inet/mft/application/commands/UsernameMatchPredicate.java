/*
 * Predicate that accepts an account whose login is exactly equal to the stored username; no
 * pattern or partial matching is done.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.functor.UnaryPredicate;

final class UsernameMatchPredicate extends UnaryPredicate<Account> {
    final String username;

    UsernameMatchPredicate(String username) {
        this.username = username;
    }

    @Override
    public boolean evaluate(Account account) {
        // Same exact, case-sensitive String.equals test, so "adm" does not match the login
        // "admin".
        return account.getLogin().equals(username);
    }
}
