/*
 * Routes each Delete button action event to DlpRulesPanel.onDelete, which checks the table
 * selection before asking the controller.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DlpDeleteListener implements ActionListener {

    final DlpRulesPanel panel;

    DlpDeleteListener(DlpRulesPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.onDelete();
    }

}
