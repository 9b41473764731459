/*
 * Resets the add actions of an AccountSelectionPanel from its availableList: add-selected is
 * enabled when a row is selected, add-all when the list is non-empty.
 */
package com.elrorio.inet.mft.management.client.gui.domain.groups;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class MembersListSelectionListener implements ListSelectionListener {
    final AccountSelectionPanel owner;

    MembersListSelectionListener(AccountSelectionPanel owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent e) {
        boolean enable = owner.availableList.getSelectedIndex() >= 0;
        owner.addSelectedAction.setEnabled(enable);
        enable = owner.availableList.getModel().getSize() > 0;
        owner.addAllAction.setEnabled(enable);
    }
}
