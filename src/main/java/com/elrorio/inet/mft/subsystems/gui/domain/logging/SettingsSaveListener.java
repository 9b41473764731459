/*
 * Turns OK-button action events into LogSettingsPanel2.onSave calls and discards the event; each
 * instance holds one panel in a final field.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SettingsSaveListener implements ActionListener {

    //Attributes

    final LogSettingsPanel2 owner;

    //Constructors

    SettingsSaveListener(LogSettingsPanel2 owner) {
        this.owner = owner;
    }

    //ActionListener implementation

    public void actionPerformed(ActionEvent ignored) {
        owner.onSave();
    }
}
