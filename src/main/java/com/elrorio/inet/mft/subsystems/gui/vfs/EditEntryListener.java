/*
 * Routes each action to EntryListPanel.editEntry, which passes the selected descriptor, if a row
 * is selected, to the panel's listener.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditEntryListener implements ActionListener {
    final EntryListPanel owner;

    EditEntryListener(EntryListPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.editEntry();
    }
}
