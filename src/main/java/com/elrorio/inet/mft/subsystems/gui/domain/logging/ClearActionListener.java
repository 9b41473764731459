/*
 * Relays each action event to the shared LogPanel, so the panel applies its current selection
 * whenever the bound control fires.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearActionListener implements ActionListener {

    private final LogPanel logPanel;

    ClearActionListener(LogPanel logPanel) {
        this.logPanel = logPanel;
    }

    public void actionPerformed(ActionEvent actionevent) {
        logPanel.applySelected();
    }
}
