/*
 * Callbacks that ConnectionDialogs uses to report a confirmed removal, the prompt's end, and
 * dismissal of an error dialog.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import com.elrorio.inet.mft.subsystems.management.ManagerConnection;

public interface ConnectionSelectionListener {
	
	void onConnectionSelected(ManagerConnection connection);

	void onDeleteConfirmed();

	void onErrorClosed();
}
