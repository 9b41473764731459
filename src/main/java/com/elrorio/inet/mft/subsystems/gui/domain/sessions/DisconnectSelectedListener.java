/*
 * Forwards the Disconnect button's click to fireDisconnect, which does nothing when no table row
 * is selected.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.sessions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DisconnectSelectedListener implements ActionListener {
    final SessionsPanel panel;

    DisconnectSelectedListener(SessionsPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.fireDisconnect();
    }
}
