/*
 * ActionListener that sends every action event to the settings panel's edit handler, without
 * reading the event.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TriggerThirdListener implements ActionListener {

    /**
     * The panel that receives every call.
     */
    final TriggerSettingsPanel settingsPanel;

    TriggerThirdListener(TriggerSettingsPanel settingsPanel) {
        this.settingsPanel = settingsPanel;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        settingsPanel.onEdit();
    }

}
