/*
 * ActionListener that sends every action event to the settings panel's move-up handler, without
 * reading the event.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TriggerFifthListener implements ActionListener {

    /**
     * The panel that receives every call.
     */
    final TriggerSettingsPanel settingsPanel;

    TriggerFifthListener(TriggerSettingsPanel settingsPanel) {
        this.settingsPanel = settingsPanel;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        settingsPanel.onMoveUp();
    }

}
