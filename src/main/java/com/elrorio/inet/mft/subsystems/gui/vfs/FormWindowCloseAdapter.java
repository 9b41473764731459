/*
 * Turns a window-closing request into a cancel by calling cancel on the SelectionDialog given at
 * construction.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FormWindowCloseAdapter extends WindowAdapter {
    final SelectionDialog owner;

    FormWindowCloseAdapter(SelectionDialog selectionDialog) {
        this.owner = selectionDialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.cancel();
    }
}
