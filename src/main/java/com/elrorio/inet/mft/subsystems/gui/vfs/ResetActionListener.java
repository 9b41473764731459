/*
 * Action listener built for exactly one of two targets. With a DescriptorForm it calls onSave;
 * otherwise it calls editDlp on the editor dialog.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetActionListener implements ActionListener {

    final DlpEditorDialog editorDialog;
    final DescriptorForm form;

    ResetActionListener(DlpEditorDialog editorDialog) {
        this.editorDialog = editorDialog;
        this.form = null;
    }

    ResetActionListener(DescriptorForm form) {
        this.editorDialog = null;
        this.form = form;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The form is checked first; the dialog constructor leaves it null, which sends the click
        // to editDlp.
        if (form != null) {
            form.onSave();
            return;
        }
        editorDialog.editDlp();
    }
}
