/*
 * Callback pair through which ManagementAccessConfigTask reports that the configuration was
 * applied or cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface ManagementAccessConfigListener {
	void onCompleted(ManagementAccessConfigTask access);
	void onCancelled(ManagementAccessConfigTask access);
}
