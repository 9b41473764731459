/*
 * Forwards each action event to the DescriptorForm's onChooseVariable method, so a button can
 * start choosing a variable.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UpdateActionListener implements ActionListener {
    final DescriptorForm owner;

    UpdateActionListener(DescriptorForm owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.onChooseVariable();
    }
}
