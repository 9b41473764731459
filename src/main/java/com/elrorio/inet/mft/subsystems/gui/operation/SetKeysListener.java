/*
 * Callback pair through which SetKeysTask reports the keys it applied or a cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Keys;

public interface SetKeysListener {
	void onCompleted(SetKeysTask keysSet, Keys keys);
	void onCancelled(SetKeysTask keysSet);
}
