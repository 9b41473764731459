/*
 * Forwards a button's action event to RuleEditorDialog.onCancel, which passes the dialog to its
 * registered listener.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelListener implements ActionListener {
    final RuleEditorDialog ruleEditorDialog;


    CancelListener(RuleEditorDialog ruleEditorDialog) {
        this.ruleEditorDialog = ruleEditorDialog;
    }

    public void actionPerformed(ActionEvent e) {
        ruleEditorDialog.onCancel();
    }
}
