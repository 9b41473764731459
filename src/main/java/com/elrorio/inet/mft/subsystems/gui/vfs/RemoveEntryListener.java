/*
 * Routes each action to EntryListPanel.removeEntry, which passes the selected descriptor, if there
 * is one, to the panel's listener.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RemoveEntryListener implements ActionListener {
    final EntryListPanel owner;

    RemoveEntryListener(EntryListPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.removeEntry();
    }
}
