/*
 * Turns a button action into TemplateDialog.cancel, which passes the cancellation to the dialog's
 * controller; the event is not inspected.
 */
package com.elrorio.inet.mft.subsystems.gui.template;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelActionListener implements ActionListener {

    final TemplateDialog templateDialog;

    CancelActionListener(TemplateDialog templateDialog) {
        this.templateDialog = templateDialog;
    }

    public void actionPerformed(ActionEvent e) {
        templateDialog.cancel();
    }
}
