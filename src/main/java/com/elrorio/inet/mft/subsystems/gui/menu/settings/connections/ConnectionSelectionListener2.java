/*
 * Table selection listener that asks the connections panel to recompute its button states each
 * time the row selection changes.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ConnectionSelectionListener2 implements ListSelectionListener {

    final ConnectionsPanel panel;

    ConnectionSelectionListener2(ConnectionsPanel panel) {
        this.panel = panel;
    }

    public void valueChanged(ListSelectionEvent e) {
        this.panel.updateButtons();
    }
}
