/*
 * Sets the add, edit and delete actions of DomainResourcesPanel to enabled exactly while the
 * panel's resource table has a selected row, and updates all three on every selection event.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RowSelectionListener implements ListSelectionListener {
    final DomainResourcesPanel panel;

    RowSelectionListener(DomainResourcesPanel panel) {
        this.panel = panel;
    }

    public void valueChanged(ListSelectionEvent e) {
        boolean isSelected = panel.resourceTable.getSelectedRow() != -1;
        panel.addAction.setEnabled(isSelected);
        panel.editAction.setEnabled(isSelected);
        panel.deleteAction.setEnabled(isSelected);
    }
}
