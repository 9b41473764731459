/*
 * Callback pair through which SearchingConfigTask reports that the searching configuration was
 * applied or cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface SearchingConfigListener {
	void onCompleted(SearchingConfigTask config);
	void onCancelled(SearchingConfigTask config);
}
