/*
 * Forwards a click on the dialog's cancel button to ConnectDialog.onCancel, which passes it on to
 * the listener given to ConnectDialog.show.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.connect;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelButtonListener implements ActionListener {

    final ConnectDialog dialog;

    CancelButtonListener(ConnectDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.onCancel();
    }
}
