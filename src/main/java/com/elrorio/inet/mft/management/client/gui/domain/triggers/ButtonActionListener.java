/*
 * Forwards every action event to its TriggerSettingsPanel owner by calling onMoveDown, without
 * reading the event.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ButtonActionListener implements ActionListener {
    final TriggerSettingsPanel owner;

    ButtonActionListener(TriggerSettingsPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        this.owner.onMoveDown();
    }
}
