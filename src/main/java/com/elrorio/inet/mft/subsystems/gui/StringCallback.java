package com.elrorio.inet.mft.subsystems.gui;

/**
 * Callback that receives a single String value, with no result and no checked exception.
 */
public interface StringCallback {

	void accept(String s);

}
