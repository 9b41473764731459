/*
 * Forwards an action event to the owning DlpRuleDialog's onOk, which passes the dialog to its
 * listener.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkActionListener implements ActionListener {

    final DlpRuleDialog owner;

    OkActionListener(DlpRuleDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onOk();
    }
}
