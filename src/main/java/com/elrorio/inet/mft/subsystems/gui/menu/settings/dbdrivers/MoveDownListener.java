/*
 * Passes a click on the move-down button to the driver list panel, which ignores it for the last
 * row or no selection.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MoveDownListener implements ActionListener {

    final DriverListPanel panel;

    MoveDownListener(DriverListPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.moveDown();
    }
}
