/*
 * Forwards every table selection change, including events while the selection is still adjusting,
 * to the panel's onSelectionChanged, which updates which buttons are enabled.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.manageraccess;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RuleSelectionListener implements ListSelectionListener {
    final IpAccessRulesPanel owner;

    RuleSelectionListener(IpAccessRulesPanel owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent event) {
        owner.onSelectionChanged();
    }
}
