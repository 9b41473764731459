/*
 * Relays a click on the dialog's cancel button to SettingsDialog.fireCancelled, which notifies the
 * listener given to show.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SettingsCancelListener
        implements ActionListener
{

    SettingsCancelListener(SettingsDialog dialog)
    {
        settingsDialog = dialog;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        settingsDialog.fireCancelled();
    }

    final SettingsDialog settingsDialog;
}
