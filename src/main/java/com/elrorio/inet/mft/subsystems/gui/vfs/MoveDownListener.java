/*
 * Routes each button action to EntryListPanel.moveDown, which checks the selection before
 * notifying the panel's listener.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MoveDownListener implements ActionListener {
    final EntryListPanel owner;

    MoveDownListener(EntryListPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.moveDown();
    }
}
