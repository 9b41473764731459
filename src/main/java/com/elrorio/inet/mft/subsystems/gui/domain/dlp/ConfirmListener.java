/*
 * Forwards a button's action event to RuleEditorDialog.onOk, which passes the dialog on to its
 * registered RuleEditorListener2.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfirmListener implements ActionListener {
    final RuleEditorDialog ruleEditorDialog;


    ConfirmListener(RuleEditorDialog ruleEditorDialog) {
        this.ruleEditorDialog = ruleEditorDialog;
    }

    public void actionPerformed(ActionEvent e) {
        ruleEditorDialog.onOk();
    }
}
