/*
 * Callback for a ManagerAccessDialog, receiving the dialog on OK through onAccept and on cancel or
 * window close through onCancel.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.manageraccess;

public interface ManagerAccessDialogListener {

    void onAccept(ManagerAccessDialog dialog);

    void onCancel(ManagerAccessDialog dialog);

}
