/*
 * Forwards each action event from the OK button to AccountNameDialog.confirm, which hands the view
 * to the controller's execute method.
 */
package com.elrorio.inet.mft.subsystems.accounts.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkListener implements ActionListener {

    final AccountNameDialog dialog;

    OkListener(AccountNameDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.confirm();
    }
}
