/*
 * Predicate that accepts an account whose login is exactly equal to the stored username.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.functor.UnaryPredicate;

final class UsernameEqualsPredicate extends UnaryPredicate<Account> {
    final String username;

    UsernameEqualsPredicate(String username) {
        this.username = username;
    }

    @Override
    public boolean evaluate(Account account) {
        // String.equals, so case and surrounding whitespace must match; "Admin" does not match
        // "admin".
        return account.getLogin().equals(username);
    }
}
