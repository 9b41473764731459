package com.elrorio.inet.mft.subsystems.accounts.gui;

import com.elrorio.inet.vfs.Account;

/**
 * The dialog that asks the name of a new account made from a selected one.
 */
public interface AccountSelectionView {
    /**
     * Shows the dialog; the callback gets OK and cancel presses until hideDialog.
     */
    void showDialog(AccountSelectionViewListener callback);

    void hideDialog();

    String getNameField();

    void setNameField(String name);

    boolean isAccepted();

    void setAccepted(boolean accepted);

    Account[] getAccounts();

    /**
     * The logins that the typed name is checked against.
     */
    void setAccounts(Account[] accounts);

    void showRequiredError();

    void showNameError(String name);
}
