/*
 * Sends a window-close request on a ConnectionEditorDialog to its onCancel, so closing the window
 * is treated as cancelling.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {

    final ConnectionEditorDialog dialog;

    WindowCloseListener(ConnectionEditorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        dialog.onCancel();
    }
}
