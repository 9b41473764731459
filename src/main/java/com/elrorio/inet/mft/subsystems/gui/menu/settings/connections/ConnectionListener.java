/*
 * Callbacks for connection changes: add, edit and remove carry the ManagerConnection, while cancel
 * carries nothing.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import com.elrorio.inet.mft.subsystems.management.ManagerConnection;

public interface ConnectionListener {
    void onConnectionAdded(ManagerConnection managerConnection);
    void onCancelled();
    void onConnectionEdited(ManagerConnection managerConnection);
    void onConnectionRemoved(ManagerConnection managerConnection);
}
