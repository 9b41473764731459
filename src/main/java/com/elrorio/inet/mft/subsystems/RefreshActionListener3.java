/*
 * An action listener that forwards every action event to the panel's onEdit and ignores the event
 * itself.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshActionListener3 implements ActionListener {

    final WebThemePanel webThemePanel;

    RefreshActionListener3(WebThemePanel webThemePanel) {
        this.webThemePanel = webThemePanel;
    }

    public void actionPerformed(ActionEvent e) {
        webThemePanel.onEdit();
    }
}
