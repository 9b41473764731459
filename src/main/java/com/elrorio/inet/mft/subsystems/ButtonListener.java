/*
 * Forwards every action event, such as a button press, to the panel given at construction by
 * calling its onAdd method; the event object itself is ignored.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ButtonListener implements ActionListener {

    final WebThemePanel panel;

    ButtonListener(WebThemePanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        this.panel.onAdd();
    }
}
