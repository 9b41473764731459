/*
 * Receives the dialog's outcome: accepted from the OK listener, and cancelled from the cancel
 * button or the close box.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings;

public interface SettingsDialogListener
{

    public abstract void accepted(SettingsDialog settingsdialog);

    public abstract void cancelled(SettingsDialog settingsdialog);
}
