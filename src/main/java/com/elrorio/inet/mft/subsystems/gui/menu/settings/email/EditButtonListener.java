/*
 * Forwards a click on the edit button to PropertiesTablePanel.notifyEdit, which passes the panel
 * to its registered listener; the event object is ignored.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditButtonListener implements ActionListener {

    final PropertiesTablePanel propertiesPanel;

    EditButtonListener(PropertiesTablePanel propertiesPanel) {
        this.propertiesPanel = propertiesPanel;
    }

    public void actionPerformed(ActionEvent e) {

        propertiesPanel.notifyEdit();
    }
}
