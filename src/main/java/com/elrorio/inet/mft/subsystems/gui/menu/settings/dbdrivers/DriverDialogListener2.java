/*
 * Callbacks through which DriverDialogs reports how a shown notice or confirmation ended.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

public interface DriverDialogListener2 {

    void onDismissed();

    void onConfirmed(String name);

    void onDeclined();

}
