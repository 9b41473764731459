/*
 * Forwards Edit button clicks to the mask list panel, which ignores them unless a table row is
 * selected.
 */
package com.elrorio.inet.mft.subsystems.gui.parts.access;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditButtonListener implements ActionListener {
    
    final IPMaskListPanel panel;
    
    EditButtonListener(IPMaskListPanel mask) {
        panel = mask;
    }
    
    public void actionPerformed(ActionEvent e) {
        panel.onEdit();
    }
}
