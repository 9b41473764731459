package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RemoveActionListener implements ActionListener {
    final AccountTemplateDialog owner;

    RemoveActionListener(AccountTemplateDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        // Same path as closing the window through ParentCloseAdapter.
        owner.onClose();
    }
}
