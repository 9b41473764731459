/*
 * Forwards a click on the settings button to ConnectDialog.onSettings, and from there to the
 * listener's onSettings callback.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.connect;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SettingsButtonListener implements ActionListener {
    final ConnectDialog dialog;

    SettingsButtonListener(ConnectDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.onSettings();
    }
}
