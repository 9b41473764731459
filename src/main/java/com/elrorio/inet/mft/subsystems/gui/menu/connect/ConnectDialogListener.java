/*
 * Callbacks that ConnectDialog makes for its settings, connect and cancel buttons.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.connect;

public interface ConnectDialogListener {

    void onSettings(ConnectDialog connectDialog);

    void onConnect(ConnectDialog connectDialog);

    void onCancel(ConnectDialog connectDialog);
}
