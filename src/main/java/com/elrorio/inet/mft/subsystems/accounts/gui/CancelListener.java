/*
 * Forwards each action event from the cancel button to AccountNameDialog.cancel, which passes the
 * view to its controller.
 */
package com.elrorio.inet.mft.subsystems.accounts.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelListener implements ActionListener {

    final AccountNameDialog dialog;

    CancelListener(AccountNameDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.cancel();
    }
}
