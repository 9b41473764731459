/*
 * Treats the window close button as Cancel; the dialog is set to do nothing on close, so this
 * listener decides what happens.
 */
package com.elrorio.inet.mft.subsystems.gui.parts.access;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCloseListener extends WindowAdapter {

    final MaskEditDialog owner;

    DialogCloseListener(MaskEditDialog mask) {
        owner = mask;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.onCancel();
    }

}
