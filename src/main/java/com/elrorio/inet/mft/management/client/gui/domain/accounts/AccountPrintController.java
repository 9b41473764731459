/*
 * Drives a two-step print flow over a set of accounts. start stores the callback, accounts and
 * data, then shows the ConfirmDialog with this object as its listener. Confirming there passes the
 * checkbox state and the stored data to the AccountDetailsDialog, and accepting that dialog hands
 * its printable to the Printer. Declining either dialog closes or disposes it and reports back
 * through the callback. start must run before any listener method, because callback, accountList
 * and accountData stay null until then.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.tools.Printer;

import java.util.Map;

public class AccountPrintController implements AccountChangeListener, AccountActionListener, Printer.Listener {

    private final ConfirmDialog accountsSource;
    private final AccountDetailsDialog accountsHandler;
    private final Printer printer;
    private AccountPrintCallback callback;
    private Account[] accountList;
    private Map accountData;

    public AccountPrintController(ConfirmDialog accountsSource, AccountDetailsDialog accountsHandler, Printer printer) {
        Assert.notNull(accountsSource);
        this.accountsSource = accountsSource;
        Assert.notNull(accountsHandler);
        this.accountsHandler = accountsHandler;
        Assert.notNull(printer);
        this.printer = printer;
    }

    public void onAccountSelected(ConfirmDialog source) {
        source.close();
        // The checkbox state on the first dialog chooses between the detailed and the plain
        // layout.
        accountsHandler.setDetailed(source.isChecked());
        accountsHandler.setAccounts(accountList, accountData);
        accountsHandler.show(this);
    }

    public void onAccountDeselected(ConfirmDialog source) {
        source.close();
        callback.onPrintComplete(this);
    }

    public void onAccept(AccountDetailsDialog source) {
        printer.start(this, source.createPrintable());
    }

    public void onCancel(AccountDetailsDialog source) {
        source.disposeDialog();
        callback.onPrintComplete(this);
    }

    public void onCompleted(Printer printer) {
    }

    public void onError(Printer printer, Exception e) {
    }

    public void start(AccountPrintCallback callback, Account[] accountList, Map accountData) {
        Assert.notNull(callback);
        this.callback = callback;
        Assert.notNull(accountList);
        this.accountList = accountList;
        Assert.notNull(accountData);
        this.accountData = accountData;
        accountsSource.show(this);
    }


}
