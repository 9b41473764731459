/*
 * A StringCallback whose accept discards its argument, for callers that need a callback but want
 * no action.
 */
package com.elrorio.inet.mft.subsystems.gui;

public class NoOpStringCallback implements StringCallback {

	@Override
	public void accept(String s) {

	}

}
