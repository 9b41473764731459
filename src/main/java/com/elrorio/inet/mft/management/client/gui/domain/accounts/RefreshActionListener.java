package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshActionListener implements ActionListener {

    final AccountListPanel al;

    RefreshActionListener(AccountListPanel al) {
        this.al = al;
    }

    public void actionPerformed(ActionEvent evt) {
        // The action edits the selected account; nothing is reloaded here.
        al.editSelectedAccount();
    }

}
