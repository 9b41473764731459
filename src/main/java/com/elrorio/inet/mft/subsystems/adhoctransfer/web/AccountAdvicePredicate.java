/*
 * Accepts an advice when its account string equals the login of the account given at construction.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.mft.AdHocTransferAdvice;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.functor.UnaryPredicate;

class AccountAdvicePredicate extends UnaryPredicate<AdHocTransferAdvice> {
    private final String login;
    final ViewHelper viewHelper;

    private AccountAdvicePredicate(ViewHelper helper, Account account) {
        this.viewHelper = helper;
        // The login is read once here, so the account must be non-null, and a null login would
        // make evaluate throw.
        this.login = account.getLogin();
    }

    @Override
    public boolean evaluate(AdHocTransferAdvice advice) {
        // Calling equals on the stored login means a null advice account gives false rather than
        // an exception.
        return login.equals(advice.getAccount());
    }

    AccountAdvicePredicate(ViewHelper helper, Account account, TransferObjectIdPredicate unused) {
        this(helper, account);
    }
}
