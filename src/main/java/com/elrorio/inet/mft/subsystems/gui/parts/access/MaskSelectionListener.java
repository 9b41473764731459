/*
 * Updates the panel's Edit and Remove buttons on every table selection change, including adjusting
 * events, since getValueIsAdjusting is not checked.
 */
package com.elrorio.inet.mft.subsystems.gui.parts.access;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class MaskSelectionListener implements ListSelectionListener {
    
    final IPMaskListPanel panel;
    
    MaskSelectionListener(IPMaskListPanel mask) {
        panel = mask;
    }
    
    public void valueChanged(ListSelectionEvent e) {
        panel.updateButtons();
    }
}
