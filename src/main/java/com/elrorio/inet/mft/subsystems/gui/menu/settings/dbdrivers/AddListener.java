/*
 * Passes a click on the add button to the driver list panel's add method, which asks the panel's
 * listener for a new entry.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes each button click straight on to the panel, so the panel method decides whether anything
 * happens.
 */
class AddListener implements ActionListener {

    final DriverListPanel panel;

    AddListener(DriverListPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.add();
    }
}
