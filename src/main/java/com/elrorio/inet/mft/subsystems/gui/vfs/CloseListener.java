/*
 * Calls close on the owning DlpEditorDialog for each action event it receives, so a button can
 * dismiss that dialog.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseListener implements ActionListener {
    final DlpEditorDialog owner;

    CloseListener(DlpEditorDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.close();
    }
}
