/*
 * Recomputes the panel's button states on every selection event, including adjusting ones, by
 * calling updateButtonStates.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionChangeListener implements ListSelectionListener {
    final EntryListPanel owner;

    SelectionChangeListener(EntryListPanel owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent e) {
        owner.updateButtonStates();
    }
}
