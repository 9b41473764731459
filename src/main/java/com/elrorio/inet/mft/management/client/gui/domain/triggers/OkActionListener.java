/*
 * Forwards each action event to its TextInputDialog owner's onOk, which passes the dialog on to
 * its listener.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkActionListener implements ActionListener {
    final TextInputDialog owner;

    OkActionListener(TextInputDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        this.owner.onOk();
    }
}
