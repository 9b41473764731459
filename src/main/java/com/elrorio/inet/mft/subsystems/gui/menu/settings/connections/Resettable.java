/*
 * A single-method contract for objects that can be reset.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

public interface Resettable {
	void reset();
}
