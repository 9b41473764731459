/*
 * Handles a close request on a DescriptorDialog window by calling its onCancel, so closing the
 * window counts as cancelling.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class TableCloseAdapter extends WindowAdapter {
    final DescriptorDialog owner;

    TableCloseAdapter(DescriptorDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.onCancel();
    }
}
