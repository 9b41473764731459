/*
 * Forwards every item event from the protocol combo box to the panel, which notifies its
 * ProtocolChangeListener. Deselection events also pass through.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ProtocolItemListener
        implements ItemListener {

    final WebSettingsPanel2 panel;

    ProtocolItemListener(WebSettingsPanel2 panel) {
        this.panel = panel;
    }

    public void itemStateChanged(ItemEvent source) {
        panel.fireProtocolChanged();
    }
}
