/*
 * A settings page driven through attach, then open, save or close. Steps report their progress to
 * the listener passed to attach.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings;

public interface SettingsStep
{

    public abstract void attach(SettingsStepListener settingsSettingsStepListener);

    public abstract void open();

    public abstract void save();

    public abstract void close();
}
