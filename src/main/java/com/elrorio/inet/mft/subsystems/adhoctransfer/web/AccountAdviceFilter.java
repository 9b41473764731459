/*
 * Predicate over AdHocTransferAdvice that combines, through UnaryPredicate.Or, an account-login
 * match with a constant-false predicate, and keeps the ViewHelper it was given.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.mft.AdHocTransferAdvice;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.functor.UnaryPredicate;

class AccountAdviceFilter extends UnaryPredicate.Or<AdHocTransferAdvice> {
    final ViewHelper viewHelper;

    private AccountAdviceFilter(ViewHelper helper, Account account) {
        // The third constructor argument of AccountAdvicePredicate is passed as null here.
        super(new AccountAdvicePredicate(helper, account, null), new UnaryPredicate.False<AdHocTransferAdvice>());
        this.viewHelper = helper;
    }

    AccountAdviceFilter(ViewHelper helper, Account account, TransferObjectIdPredicate unused) {
        this(helper, account);
    }
}
