/*
 * Button listener that passes every action event on to the editor dialog's editPermissions; the
 * event itself is never read.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ApplyActionListener implements ActionListener {

    final DlpEditorDialog editorDialog;

    ApplyActionListener(DlpEditorDialog editorDialog) {
        this.editorDialog = editorDialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        editorDialog.editPermissions();
    }
}
