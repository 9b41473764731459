/*
 * Turns cancel-button action events into LogSettingsPanel2.onCancel calls and ignores the event;
 * each instance is bound to one settings panel.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SettingsCancelListener implements ActionListener {

    //Attributes

    final LogSettingsPanel2 owner;

    //Constructors

    SettingsCancelListener(LogSettingsPanel2 owner) {
        this.owner = owner;
    }

    //ActionListener implementation

    public void actionPerformed(ActionEvent event) {
        owner.onCancel();
    }
}
