/*
 * Forwards a click on the edit button to the owning FailoverRulesPanel's onEdit, which acts only
 * while a table row is selected.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditRuleListener implements ActionListener {

    final FailoverRulesPanel panel;

    EditRuleListener(FailoverRulesPanel panel) {
        this.panel = panel;
    }

    /** {@inheritDoc} */
    public void actionPerformed(ActionEvent e) {
        panel.onEdit();
    }
}
