/*
 * Predicate that matches web themes whose owner equals the login taken from the constructor's
 * account; a null theme or a null theme owner yields false.
 */
package com.elrorio.inet.mft.transport.web.accounts.dropzone;

import com.elrorio.inet.mft.WebTheme;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.functor.UnaryPredicate;

class IsOwnerOfTheme extends UnaryPredicate<WebTheme> {

  private final String owner;

  IsOwnerOfTheme(Account account) {
    owner = account.getLogin();
  }

  @Override
  public boolean evaluate(WebTheme theme) {
    return theme != null && owner.equals(theme.getOwner());
  }
}
