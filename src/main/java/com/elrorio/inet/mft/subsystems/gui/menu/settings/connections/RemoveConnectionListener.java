/*
 * Remove button handler that forwards each action to the panel's removeSelected, which does
 * nothing unless a table row is selected.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RemoveConnectionListener implements ActionListener {

    final ConnectionsPanel panel;

    RemoveConnectionListener(ConnectionsPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        this.panel.removeSelected();
    }

}
