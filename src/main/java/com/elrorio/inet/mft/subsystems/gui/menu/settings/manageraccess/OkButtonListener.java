/*
 * Forwards a press of the rule dialog's OK button to the dialog's onOkPressed, which hands the
 * dialog to its listener's onConfirm.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.manageraccess;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkButtonListener implements ActionListener {
    final IPAccessRuleDialog dialog;

    OkButtonListener(IPAccessRuleDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        dialog.onOkPressed();
    }
}
