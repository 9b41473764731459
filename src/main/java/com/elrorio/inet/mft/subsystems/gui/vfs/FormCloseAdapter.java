/*
 * Closes the owning DlpEditorDialog when its window gets a close request, using the same close
 * method that CloseListener calls.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FormCloseAdapter extends WindowAdapter {
    final DlpEditorDialog owner;

    FormCloseAdapter(DlpEditorDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.close();
    }
}
