/*
 * Relays a click on the dialog's OK button to SettingsDialog.fireAccepted, which notifies the
 * listener given to show.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SettingsOkListener
        implements ActionListener
{

    SettingsOkListener(SettingsDialog dialog)
    {
        settingsDialog = dialog;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        settingsDialog.fireAccepted();
    }

    final SettingsDialog settingsDialog;
}
