/*
 * Forwards OK clicks to the edit dialog, which passes them to its current listener; the dialog
 * stays open unless that listener closes it.
 */
package com.elrorio.inet.mft.subsystems.gui.parts.access;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Dialog events
 */
class OkButtonListener implements ActionListener {
    
    final MaskEditDialog owner;
    
    OkButtonListener(MaskEditDialog mask) {
        owner = mask;
    }
    
    public void actionPerformed(ActionEvent e) {
        owner.onOk();
    }
}
