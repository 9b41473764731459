/*
 * Forwards edit button clicks to the panel's edit method, which passes the selected rule and its
 * row index on.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.manageraccess;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditRuleListener implements ActionListener {
    final IpAccessRulesPanel owner;

    EditRuleListener(IpAccessRulesPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.edit();
    }
}
