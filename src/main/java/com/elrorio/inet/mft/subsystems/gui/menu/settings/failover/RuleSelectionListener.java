/*
 * Calls FailoverRulesPanel.updateButtons on every table selection change, so the edit and remove
 * buttons are enabled only while a row is selected.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RuleSelectionListener implements ListSelectionListener {

    final FailoverRulesPanel panel;

    RuleSelectionListener(FailoverRulesPanel panel) {
        this.panel = panel;
    }

    /** {@inheritDoc} */
    public void valueChanged(ListSelectionEvent e) {
        panel.updateButtons();
    }

}
