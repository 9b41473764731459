/*
 * Action listener that hands each click to the editor dialog's chooseVariable; the event object is
 * not read.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BrowseActionListener implements ActionListener {

    final DlpEditorDialog dialog;

    BrowseActionListener(DlpEditorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        dialog.chooseVariable();
    }
}
