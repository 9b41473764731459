/*
 * Forwards OK button clicks to PasswordDialog.onOk, which hands the dialog to its listener's
 * onConfirm.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PasswordDialogOkListener implements ActionListener {

    final PasswordDialog dialog;

    PasswordDialogOkListener(PasswordDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.onOk();
    }

}
