/*
 * Callbacks from TriggerDialog: onAccept comes from confirm, and onCancel from showError.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

public interface TriggerDialogListener2
{

    public abstract void onAccept(TriggerDialog triggerdialog);

    public abstract void onCancel(TriggerDialog triggerdialog);
}
