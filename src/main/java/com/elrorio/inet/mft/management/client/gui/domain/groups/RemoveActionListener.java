/*
 * Forwards a button action to GroupMembersDialog.onRemove, which reports a cancel to the dialog's
 * callback.
 */
package com.elrorio.inet.mft.management.client.gui.domain.groups;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RemoveActionListener implements ActionListener {
    final GroupMembersDialog owner;

    RemoveActionListener(GroupMembersDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onRemove();
    }
}
