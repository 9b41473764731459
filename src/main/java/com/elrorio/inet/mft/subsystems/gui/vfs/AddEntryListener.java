/*
 * Routes each button action to addEntry on the EntryListPanel it was built with, which passes the
 * request on to that panel's listener.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddEntryListener implements ActionListener {
    final EntryListPanel owner;

    AddEntryListener(EntryListPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.addEntry();
    }
}
