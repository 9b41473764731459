/*
 * Calls apply on the owning DlpEditorDialog each time the component it is attached to fires an
 * action event.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowFormListener implements ActionListener {

    final DlpEditorDialog owner;

    ShowFormListener(DlpEditorDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.apply();
    }
}
