/*
 * Forwards each action event to onDeleteClicked on its LogSearchPanel2 and ignores the event's
 * contents.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelRunListener implements ActionListener {
    final LogSearchPanel2 outer;

    PanelRunListener(LogSearchPanel2 logSearchPanel) {
        outer = logSearchPanel;
    }

    public void actionPerformed(ActionEvent e) {
        outer.onDeleteClicked();
    }
}
