/*
 * Receives the result of EditConnectionController: the edited connection on save, or only the
 * controller on cancel.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import com.elrorio.inet.mft.subsystems.management.ManagerConnection;

public interface ConnectionEditListener {

    void onConnectionSaved(EditConnectionController controller, ManagerConnection connection);

    void onConnectionCancelled(EditConnectionController controller);
}
