/*
 * Forwards every click of the panel's add button to the panel's add method, which hands it to the
 * rule actions.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.manageraccess;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddRuleListener implements ActionListener {
    final IpAccessRulesPanel owner;

    AddRuleListener(IpAccessRulesPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.add();
    }
}
