/*
 * Callback from NewConnectionController, reporting a newly created connection or a change to the
 * connection set.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import com.elrorio.inet.mft.subsystems.management.ManagerConnection;

public interface ConnectionListener2 {
	void onConnectionAdded(NewConnectionController controller, ManagerConnection connection);
	void onConnectionsChanged(NewConnectionController dialog);
}
