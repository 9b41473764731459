/*
 * Passes a click on the OK button to the edit dialog's onOk, which hands the dialog to its edit
 * listener.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkListener implements ActionListener {

    final DriverEditDialog dialog;

    OkListener(DriverEditDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.onOk();
    }
}
