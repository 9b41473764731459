/*
 * Forwards OK button clicks to AdministratorDialog.onOk, which passes the dialog to its listener's
 * onConfirm.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AdministratorDialogOkListener implements ActionListener {

    final AdministratorDialog dialog;

    AdministratorDialogOkListener(AdministratorDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.onOk();
    }

}
