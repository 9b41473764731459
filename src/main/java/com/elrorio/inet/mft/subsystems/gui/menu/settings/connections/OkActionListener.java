/*
 * Action listener that ignores its event and calls notifyOk, passing the OK press to the dialog's
 * registered listener.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkActionListener implements ActionListener {

    final ConnectionDialog dialog;

    OkActionListener(ConnectionDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.notifyOk();
    }
}
