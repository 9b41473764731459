/*
 * Events TriggerSelectionDialog sends its listener: open or complete a named item, or cancel.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

public interface TriggerDialogListener {

	void onOpen(TriggerSelectionDialog dialog, String name);
	void onComplete(TriggerSelectionDialog dialog, String name);
	void onCancel(TriggerSelectionDialog dialog);
}
