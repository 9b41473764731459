/*
 * Action listener that ignores its event and calls copySelected on the ConnectionsPanel given at
 * construction.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ApplyActionListener implements ActionListener {

    final ConnectionsPanel panel;

    ApplyActionListener(ConnectionsPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        panel.copySelected();
    }
}
