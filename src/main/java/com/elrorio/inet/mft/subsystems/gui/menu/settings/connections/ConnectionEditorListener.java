/*
 * Receives the OK and Cancel decisions of a ConnectionEditorDialog, which passes itself so the
 * handler can read fields and close it.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

public interface ConnectionEditorListener {
	void onOk(ConnectionEditorDialog dialog);
	void onCancel(ConnectionEditorDialog dialog);
}
