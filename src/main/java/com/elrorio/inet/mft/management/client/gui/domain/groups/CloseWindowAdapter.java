/*
 * Routes a window-closing request to GroupMembersDialog.onClose; the dialog uses
 * DO_NOTHING_ON_CLOSE, so this listener alone decides what closing does.
 */
package com.elrorio.inet.mft.management.client.gui.domain.groups;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseWindowAdapter extends WindowAdapter {
    final GroupMembersDialog owner;

    CloseWindowAdapter(GroupMembersDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.onClose();
    }
}
