/*
 * Accepts an account exactly when its getAdministration() returns a non-null value; evaluate tests
 * nothing else.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.functor.UnaryPredicate;

class AdministeredPredicate extends UnaryPredicate<Account> {

    final DropZoneController controller;

    AdministeredPredicate(DropZoneController controller) {
        this.controller = controller;
    }

    @Override
    public boolean evaluate(Account account) {
        return account.getAdministration() != null;
    }

}
