/*
 * Forwards each action event to onEditClicked on its LogSearchPanel2 and ignores the event's
 * contents.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelEditListener implements ActionListener {
    final LogSearchPanel2 outer;

    PanelEditListener(LogSearchPanel2 logSearchPanel) {
        outer = logSearchPanel;
    }

    public void actionPerformed(ActionEvent e) {
        outer.onEditClicked();
    }
}
