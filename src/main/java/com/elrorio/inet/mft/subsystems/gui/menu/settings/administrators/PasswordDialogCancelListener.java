/*
 * Forwards Cancel button clicks to PasswordDialog.onCancel, which notifies the dialog's listener
 * of the cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PasswordDialogCancelListener implements ActionListener {

    final PasswordDialog dialog;

    PasswordDialogCancelListener(PasswordDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.onCancel();
    }

}
