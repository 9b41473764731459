package com.elrorio.inet.mft.subsystems.gui.menu.settings;

public interface SettingsStepListener
{

    public abstract void stepAttached(SettingsStep settingsstep);

    public abstract void stepDetached(SettingsStep settingsstep);

    public abstract void stepAccepted(SettingsStep settingsstep);

    public abstract void stepRejected(SettingsStep settingsstep);

    public abstract void stepOpened(SettingsStep settingsstep);

    public abstract void stepSaved(SettingsStep settingsstep);

    public abstract void stepClosed(SettingsStep settingsstep);
}
