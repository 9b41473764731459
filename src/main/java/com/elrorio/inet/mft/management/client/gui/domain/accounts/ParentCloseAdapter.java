package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ParentCloseAdapter extends WindowAdapter {
    final AccountTemplateDialog owner;

    ParentCloseAdapter(AccountTemplateDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // Closing the window goes through the same onClose as RemoveActionListener.
        owner.onClose();
    }
}
