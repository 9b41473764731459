/*
 * Forwards the window-closing event to the dialog's onClose, letting the dialog handle the close
 * itself.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter
{

    final KeyManagerDialog dialog;

    WindowCloseListener(KeyManagerDialog keymanagerdialog)
    {
        dialog = keymanagerdialog;
    }

    @Override
    public void windowClosing(WindowEvent windowevent)
    {
        dialog.onClose();
    }
}
