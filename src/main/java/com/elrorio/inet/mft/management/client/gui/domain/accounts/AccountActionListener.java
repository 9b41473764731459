/*
 * Callbacks telling a caller whether an account details dialog was accepted or cancelled.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

public interface AccountActionListener {
    public void onAccept(AccountDetailsDialog dialog);

    public void onCancel(AccountDetailsDialog dialog);
}
