/*
 * Turns the dialog's window-closing event into ChooserOwner.onWindowClosing, which cancels the way
 * the cancel button does.
 */
package com.elrorio.inet.mft.subsystems.gui.variable;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogWindowAdapter extends WindowAdapter {

    final ChooserOwner owner;

    DialogWindowAdapter(ChooserOwner owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.onWindowClosing();
    }
}
