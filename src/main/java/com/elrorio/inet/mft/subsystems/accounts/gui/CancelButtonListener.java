/*
 * Routes a Cancel button click to the dialog's onCancel, which passes the view to the listener's
 * cancel method.
 */
package com.elrorio.inet.mft.subsystems.accounts.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelButtonListener implements ActionListener {

    final AccountSelectionDialog dialog;

    CancelButtonListener(AccountSelectionDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.onCancel();
    }

}
