/*
 * Receives the OK and cancel actions from DriverEditDialog, which leaves closing the dialog to the
 * implementer.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

public interface DriverEditDialogListener {

    void onConfirm(DriverEditDialog dialog);

    void onCancelled(DriverEditDialog dialog);

}
