/*
 * Callback that KeyManagerDialog invokes, passing itself, when the user confirms or cancels.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

public interface KeyManagerListener {
	void accept(KeyManagerDialog dialog);
	void reject(KeyManagerDialog dialog);
}
