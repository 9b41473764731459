/*
 * Forwards Add button clicks to the mask list panel, which then asks its listener to start adding
 * a mask.
 */
package com.elrorio.inet.mft.subsystems.gui.parts.access;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddButtonListener implements ActionListener {
    
    final IPMaskListPanel panel;
    
    AddButtonListener(IPMaskListPanel mask) {
        panel = mask;
    }
    
    public void actionPerformed(ActionEvent e) {
        panel.onAdd();
    }
}
