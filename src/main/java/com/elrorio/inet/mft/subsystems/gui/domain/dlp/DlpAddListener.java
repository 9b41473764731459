/*
 * Forwards each Add button action event to the owning DlpRulesPanel's onAdd, ignoring the event
 * itself.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DlpAddListener implements ActionListener {

    final DlpRulesPanel panel;

    DlpAddListener(DlpRulesPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.onAdd();
    }
}
