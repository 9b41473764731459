/*
 * Callback pair through which LogSearchDeleteTask reports that a deletion finished or was
 * cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface LogSearchDeleteListener {
	void onCompleted(LogSearchDeleteTask log);
	void onCancelled(LogSearchDeleteTask log);
}
