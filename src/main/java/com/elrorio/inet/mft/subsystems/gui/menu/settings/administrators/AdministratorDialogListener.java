/*
 * Callbacks for AdministratorDialog; each receives the dialog itself so its fields can be read.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

public interface AdministratorDialogListener {

    public void onConfirm(AdministratorDialog dialog);
    public void onCancel(AdministratorDialog dialog);

}
