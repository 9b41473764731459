package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

public interface TriggerEditListener {

	void onAdded(MessageDialog2 message);

	void onEdited(MessageDialog2 message);

}
