/*
 * Routes an OK button click to the dialog's onOk, which passes the view to the listener's accept
 * method.
 */
package com.elrorio.inet.mft.subsystems.accounts.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkButtonListener implements ActionListener {

    final AccountSelectionDialog dialog;

    OkButtonListener(AccountSelectionDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        dialog.onOk();
    }

}
