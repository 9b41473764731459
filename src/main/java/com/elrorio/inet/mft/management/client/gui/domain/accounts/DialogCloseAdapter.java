package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCloseAdapter extends WindowAdapter {
    final ConfirmDialog owner;

    DialogCloseAdapter(ConfirmDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.escape();
    }
}
