/*
 * Passes a click on the move-up button to the driver list panel, which ignores it for the first
 * row or no selection.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MoveUpListener implements ActionListener {

    final DriverListPanel panel;

    MoveUpListener(DriverListPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.moveUp();
    }
}
