/*
 * Passes a click on the cancel button to the edit dialog's onCancel, which hands the dialog to its
 * registered edit listener.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelListener2 implements ActionListener {

    final DriverEditDialog dialog;

    CancelListener2(DriverEditDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.onCancel();
    }
}
