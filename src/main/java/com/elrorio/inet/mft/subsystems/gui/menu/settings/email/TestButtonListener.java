/*
 * Forwards a test-button click to EmailSettingsPanel.notifyListener, which passes the panel to its
 * registered EmailSettingsListener; the event object is ignored.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TestButtonListener implements ActionListener {

    final EmailSettingsPanel settingsPanel;

    TestButtonListener(EmailSettingsPanel settingsPanel) {
        this.settingsPanel = settingsPanel;
    }

    public void actionPerformed(ActionEvent e) {
        settingsPanel.notifyListener();
    }
}
