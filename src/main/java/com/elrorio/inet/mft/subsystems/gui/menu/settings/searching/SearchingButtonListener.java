/*
 * Forwards each click on the panel's search button to SearchingSettingsPanel.notifyListener, so
 * the panel's widgets carry no action-handling code of their own.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.searching;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SearchingButtonListener implements ActionListener {

    final SearchingSettingsPanel panel;

    SearchingButtonListener(SearchingSettingsPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.notifyListener();
    }
}
