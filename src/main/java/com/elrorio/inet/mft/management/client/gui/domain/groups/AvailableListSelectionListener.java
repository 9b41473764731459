/*
 * Resets the remove actions of an AccountSelectionPanel from its selectedList: remove-selected is
 * enabled when a row is selected, remove-all when the list has any entries.
 */
package com.elrorio.inet.mft.management.client.gui.domain.groups;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class AvailableListSelectionListener implements ListSelectionListener {
    final AccountSelectionPanel owner;

    AvailableListSelectionListener(AccountSelectionPanel owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent e) {
        // getSelectedIndex returns -1 when nothing is selected, so >= 0 means at least one row.
        boolean enable = owner.selectedList.getSelectedIndex() >= 0;
        owner.removeSelectedAction.setEnabled(enable);
        enable = owner.selectedList.getModel().getSize() > 0;
        owner.removeAllAction.setEnabled(enable);
    }
}
