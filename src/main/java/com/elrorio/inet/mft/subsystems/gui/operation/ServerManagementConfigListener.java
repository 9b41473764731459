/*
 * Callback pair through which ServerManagementConfigTask reports that the server management
 * configuration was applied or cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface ServerManagementConfigListener {
	void onCompleted(ServerManagementConfigTask config);
	void onCancelled(ServerManagementConfigTask config);
}
