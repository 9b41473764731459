/*
 * Forwards a window-closing event to the account selection dialog, so closing from the window
 * frame takes the same onCancel path as the Cancel button.
 */
package com.elrorio.inet.mft.subsystems.accounts.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class AccountDialogCloseListener extends WindowAdapter {

    final AccountSelectionDialog dialog;

    AccountDialogCloseListener(AccountSelectionDialog dialog) {
        this.dialog = dialog;
    }

    public void windowClosing(WindowEvent event) {
        dialog.onWindowClosing();
    }

}
