package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.DataLossPrevention;

public interface RuleEntryListener {
	void clearEntries();

	void insertEntry(DataLossPrevention.Entry rule, int index);

	void deleteEntry(DataLossPrevention.Entry rule);

	void removeAt(int index);

	void editAt(int index);

	void onAccept(DataLossPreventionDialog source);

	void onCancel(DataLossPreventionDialog source);
}
