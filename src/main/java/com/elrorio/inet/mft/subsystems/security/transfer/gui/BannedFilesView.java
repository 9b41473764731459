package com.elrorio.inet.mft.subsystems.security.transfer.gui;

import com.elrorio.inet.mft.subsystems.gui.BaseView;

/**
 * View displaying the banned file rules.
 */
public interface BannedFilesView extends ExpressionsView, BaseView
{

    public abstract boolean isEnabled();

    public abstract void setEnabled(boolean flag);
}
