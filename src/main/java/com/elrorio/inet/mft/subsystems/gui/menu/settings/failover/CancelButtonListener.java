/*
 * Forwards a click on the dialog's cancel button to RuleEditorDialog.notifyCancel, which leaves
 * closing the dialog to its DialogListener.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelButtonListener implements ActionListener {
    final RuleEditorDialog dialog;

    CancelButtonListener(RuleEditorDialog dialog) {
        this.dialog = dialog;
    }

    /** {@inheritDoc} */
    public void actionPerformed(ActionEvent e) {
        dialog.notifyCancel();
    }
}
