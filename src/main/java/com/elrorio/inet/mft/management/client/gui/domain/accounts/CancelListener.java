/*
 * Passes each action event from the button it is registered on to the owning AccountDetailsDialog
 * by calling its notifyCancelled method.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelListener implements ActionListener {
    final AccountDetailsDialog dialog;

    CancelListener(AccountDetailsDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.notifyCancelled();
    }
}
