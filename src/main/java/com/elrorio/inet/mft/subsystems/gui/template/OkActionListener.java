/*
 * Turns a button action into TemplateDialog.submit, which calls the controller's onBrowse rather
 * than onConfirm; the event is not inspected.
 */
package com.elrorio.inet.mft.subsystems.gui.template;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkActionListener implements ActionListener {

    final TemplateDialog templateDialog;

    OkActionListener(TemplateDialog templateDialog) {
        this.templateDialog = templateDialog;
    }

    public void actionPerformed(ActionEvent e) {
        templateDialog.submit();
    }
}
