/*
 * Forwards an action event to GroupsPanel.editGroup, so the control it is attached to runs the
 * group-editing path.
 */
package com.elrorio.inet.mft.management.client.gui.domain.groups;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TableAddListener implements ActionListener {
    final GroupsPanel owner;

    TableAddListener(GroupsPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.editGroup();
    }
}
