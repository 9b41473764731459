package com.elrorio.inet.mft.subsystems.accounts.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;

/**
 * Asks the login of the new account in an account selection view and copies the selected account under it.
 */
public class DialogAccountSelector implements AccountSelector, AccountSelectionViewListener {
    private final AccountSelectionView view;

    public DialogAccountSelector(AccountSelectionView view) {
        Assert.notNull(view);
        this.view = view;
    }

    /**
     * Clears the name and the accepted flag before showing, so nothing from an earlier run carries
     * over; with the modal dialog, isAccepted is read only after it closes.
     */
    public Account select(Account selected, Account[] accounts) throws CancellationException {
        view.setAccounts(accounts);
        view.setNameField("");
        view.setAccepted(false);
        view.showDialog(this);
        if (!view.isAccepted()) {
            throw new CancellationException();
        }
        Account account = new Account(selected);
        account.setLogin(view.getNameField());
        return account;
    }

    public void accept(AccountSelectionView view) {
        String name = view.getNameField();
        // Whitespace-only names are rejected, but the login keeps the untrimmed text, so " bob"
        // differs from "bob".
        if (name.trim().length() == 0) {
            view.showRequiredError();
            return;
        }
        for (Account account : view.getAccounts()) {
            if (account.getLogin().equals(name)) {
                view.showNameError(name);
                return;
            }
        }
        view.setAccepted(true);
        view.hideDialog();
    }

    public void cancel(AccountSelectionView view) {
        view.setAccepted(false);
        view.hideDialog();
    }
}
