/*
 * ListSelectionListener that has the settings panel refresh its button state on every selection
 * change, including changes still being adjusted, since getValueIsAdjusting is not checked.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TriggerSelectionListener implements ListSelectionListener {

    final TriggerSettingsPanel settingsPanel;

    TriggerSelectionListener(TriggerSettingsPanel settingsPanel) {
        this.settingsPanel = settingsPanel;
    }

    @Override
    public void valueChanged(final ListSelectionEvent event) {
        settingsPanel.updateButtonState();
    }

}
