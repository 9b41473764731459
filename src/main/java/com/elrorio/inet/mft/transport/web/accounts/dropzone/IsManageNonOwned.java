/*
 * Predicate whose answer is fixed by the account given to the constructor: true only when that
 * account has an administration whose isManageNonOwned returns true, and the evaluated account is
 * ignored.
 */
package com.elrorio.inet.mft.transport.web.accounts.dropzone;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.util.functor.UnaryPredicate;

class IsManageNonOwned
  extends UnaryPredicate<Account> {

  private final DomainAdministration admin;

  IsManageNonOwned(Account account) {
    admin = account.getAdministration();
  }

  @Override
  public boolean evaluate(Account account) {
    return admin != null && admin.isManageNonOwned();
  }
}
