package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetActionListener implements ActionListener {

    final DlpEditorDialog editorDialog;

    ResetActionListener(DlpEditorDialog editorDialog) {
        this.editorDialog = editorDialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        editorDialog.reset();
    }
}
