/*
 * Calls onOk on its LogSettingsPanel3 for each action event and ignores the event's contents.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SearchButtonListener implements ActionListener {
    final LogSettingsPanel3 outer;

    SearchButtonListener(LogSettingsPanel3 logSearchSettingsPanel) {
        outer = logSearchSettingsPanel;
    }

    public void actionPerformed(ActionEvent e) {
        outer.onOk();
    }
}
