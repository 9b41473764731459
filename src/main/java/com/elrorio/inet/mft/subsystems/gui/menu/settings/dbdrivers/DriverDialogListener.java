/*
 * Callback pair the name dialog uses to report OK and Cancel, each passing the dialog.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

public interface DriverDialogListener {

    void onAccept(NameInputDialog dialog);

    void onCancel(NameInputDialog dialog);
}
