/*
 * Passes every table selection change to the driver list panel, which uses it to enable or disable
 * its buttons for the selected row.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableSelectionListener implements ListSelectionListener {

    final DriverListPanel panel;

    TableSelectionListener(DriverListPanel panel) {
        this.panel = panel;
    }

    public void valueChanged(ListSelectionEvent e) {
        panel.onSelectionChanged();
    }
}
