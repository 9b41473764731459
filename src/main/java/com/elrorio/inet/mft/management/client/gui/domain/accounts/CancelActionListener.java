package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelActionListener implements ActionListener {
    final AccountTemplateDialog owner;

    CancelActionListener(AccountTemplateDialog owner) {
        this.owner = owner;
    }

    /**
     * Runs the owning dialog's onApply for this button.
     */
    public void actionPerformed(ActionEvent e) {
        owner.onApply();
    }
}
