package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.DataLossPrevention;

/**
 * Requests a DLP rule list raises toward its handler: add, edit or delete a rule, move one by
 * index, and accept or cancel its dialog.
 */
public interface RuleEntryListener {
	void addEntry();

	/**
	 * The index gives the rule's position, so the handler can replace it in place.
	 */
	void editEntry(DataLossPrevention.Entry rule, int index);

	void deleteEntry(DataLossPrevention.Entry rule);

	void moveUp(int index);

	void moveDown(int index);

	void onAccept(DataLossPreventionDialog source);

	void onCancel(DataLossPreventionDialog source);
}
