/*
 * Routes each Edit button action event to DlpRulesPanel.onEdit, which looks up the selected row's
 * rule for the controller.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DlpEditListener implements ActionListener {

    final DlpRulesPanel panel;

    DlpEditListener(DlpRulesPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.onEdit();
    }

}
