/*
 * ActionListener that sends every action event to the settings panel's remove handler, without
 * reading the event.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TriggerFourthListener implements ActionListener {

    /**
     * The panel that receives every call.
     */
    final TriggerSettingsPanel settingsPanel;

    TriggerFourthListener(TriggerSettingsPanel settingsPanel) {
        this.settingsPanel = settingsPanel;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        settingsPanel.onRemove();
    }

}
