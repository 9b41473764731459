/*
 * Forwards each action event it receives to the dialog's cancel callback, ignoring the event
 * details.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelListener implements ActionListener {

    final AdministratorDialog2 dialog;

    CancelListener(AdministratorDialog2 dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.cancel();
    }
}
