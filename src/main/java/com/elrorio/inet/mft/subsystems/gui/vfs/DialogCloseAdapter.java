/*
 * Treats a window-closing request on the AccessForm's window as a cancel by calling the form's
 * onCancel method.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCloseAdapter extends WindowAdapter {
    final AccessForm owner;

    DialogCloseAdapter(AccessForm owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.onCancel();
    }
}
