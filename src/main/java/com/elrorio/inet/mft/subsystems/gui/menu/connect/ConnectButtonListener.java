/*
 * Forwards a click on the connect button to ConnectDialog.onConnect, which passes it on to the
 * listener given to ConnectDialog.show.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.connect;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConnectButtonListener implements ActionListener {
    final ConnectDialog dialog;

    ConnectButtonListener(ConnectDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.onConnect();
    }
}
