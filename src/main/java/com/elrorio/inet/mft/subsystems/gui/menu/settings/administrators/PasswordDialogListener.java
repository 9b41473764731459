/*
 * Callbacks for PasswordDialog; each receives the dialog so its password fields can be read.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

public interface PasswordDialogListener {

    public void onConfirm(PasswordDialog dialog);
    public void onCancel(PasswordDialog dialog);

}
