/*
 * Forwards a click on the add button to the owning FailoverRulesPanel's onAdd, which asks the
 * panel's TableListener to create a rule.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddRuleListener implements ActionListener {

    final FailoverRulesPanel panel;

    AddRuleListener(FailoverRulesPanel panel) {
        this.panel = panel;
    }

    /** {@inheritDoc} */
    public void actionPerformed(ActionEvent e) {
        panel.onAdd();
    }
}
