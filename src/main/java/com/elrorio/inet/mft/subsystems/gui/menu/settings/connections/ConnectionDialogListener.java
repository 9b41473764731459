/*
 * Callback pair through which ConnectionDialog passes OK and Cancel to its owner, giving itself as
 * the argument.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

public interface ConnectionDialogListener {

    void onOk(ConnectionDialog dialog);

    void onCancel(ConnectionDialog dialog);
}
