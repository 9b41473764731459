/*
 * Routes each button action to EntryListPanel.moveUp, which ignores the first row or an empty
 * selection.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MoveUpListener implements ActionListener {
    final EntryListPanel owner;

    MoveUpListener(EntryListPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.moveUp();
    }
}
