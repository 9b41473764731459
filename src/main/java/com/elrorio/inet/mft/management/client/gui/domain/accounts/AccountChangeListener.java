/*
 * Callback pair receiving a ConfirmDialog when an account is selected or deselected.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

public interface AccountChangeListener {

  void onAccountSelected(ConfirmDialog confirmDialog);

  void onAccountDeselected(ConfirmDialog confirmDialog);
}
