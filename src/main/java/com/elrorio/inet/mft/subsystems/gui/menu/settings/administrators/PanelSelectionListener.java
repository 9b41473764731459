/*
 * Forwards every table selection event, including those sent while the selection is still
 * adjusting, to the panel so it recomputes which buttons are enabled.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class PanelSelectionListener implements ListSelectionListener {

    final AdministratorsPanel panel;

    PanelSelectionListener(AdministratorsPanel panel) {
        this.panel = panel;
    }

    public void valueChanged(ListSelectionEvent e) {
        panel.onSelectionChanged();
    }
}
