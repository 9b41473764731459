/*
 * Forwards every change event from the line-count spinner to its LogSettingsPanel, which then
 * reports the new value to its presenter.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class LineCountListener implements ChangeListener {

    final LogSettingsPanel settingsPanel;

    LineCountListener(LogSettingsPanel panel) {
        settingsPanel = panel;
    }

    public void stateChanged(ChangeEvent event) {
        settingsPanel.onLineCountChanged();
    }
}
