/*
 * Turns the window close box into a cancel. Because the dialog does nothing on close by itself,
 * fireCancelled's listener decides what happens next.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter
{
	final SettingsDialog settingsDialog;

    WindowCloseListener(SettingsDialog dialog)
    {
        super();
        settingsDialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent windowevent)
    {
        settingsDialog.fireCancelled();
    }
}
