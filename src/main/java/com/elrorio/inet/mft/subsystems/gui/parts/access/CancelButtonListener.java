/*
 * Routes Cancel button clicks to the edit dialog's onCancel, which passes them on to the dialog's
 * current listener.
 */
package com.elrorio.inet.mft.subsystems.gui.parts.access;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelButtonListener implements ActionListener {
    
    final MaskEditDialog owner;
    
    CancelButtonListener(MaskEditDialog mask) {
        owner = mask;
    }
    
    public void actionPerformed(ActionEvent e) {
        owner.onCancel();
    }
}
