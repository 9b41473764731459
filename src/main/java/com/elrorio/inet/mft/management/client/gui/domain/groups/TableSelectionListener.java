/*
 * Enables the edit, view, delete and create buttons of a GroupsPanel together when the table has a
 * selected row, and disables all four when getSelectedRow returns -1.
 */
package com.elrorio.inet.mft.management.client.gui.domain.groups;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableSelectionListener implements ListSelectionListener {
    final GroupsPanel owner;

    TableSelectionListener(GroupsPanel owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent e) {
        boolean selection = owner.table.getSelectedRow() != -1;
        owner.editButton.setEnabled(selection);
        owner.viewButton.setEnabled(selection);
        owner.deleteButton.setEnabled(selection);
        owner.createButton.setEnabled(selection);
    }
}
