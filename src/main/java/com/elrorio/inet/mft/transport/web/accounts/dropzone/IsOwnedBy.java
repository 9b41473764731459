/*
 * Predicate that matches drop zones whose owner equals the login captured from the constructor's
 * account; a null drop zone, or a null owner on it, gives false.
 */
package com.elrorio.inet.mft.transport.web.accounts.dropzone;

import com.elrorio.inet.mft.DropZoneDescriptor;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.functor.UnaryPredicate;

class IsOwnedBy extends UnaryPredicate<DropZoneDescriptor> {

  private final String owner;

  IsOwnedBy(Account account) {
    owner = account.getLogin();
  }

  @Override
  public boolean evaluate(DropZoneDescriptor dropzone) {
    return dropzone != null && owner.equals(dropzone.getOwner());
  }
}
