/*
 * Calls the panel's onSelectionChanged on every selection event, including intermediate ones,
 * since getValueIsAdjusting is not checked.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.autostart;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionListener implements ListSelectionListener {

    final AutoStartPanel panel;

    SelectionListener(AutoStartPanel panel) {
        this.panel = panel;
    }

    public void valueChanged(ListSelectionEvent e) {
        panel.onSelectionChanged();
    }
}
