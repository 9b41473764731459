/*
 * Passes a click on the remove button to the driver list panel, which sends the selected string to
 * its listener.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RemoveListener implements ActionListener{
    
    final DriverListPanel panel;

    RemoveListener(DriverListPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.remove();
    }
}
