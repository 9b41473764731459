/*
 * Routes every action event it receives to DescriptorForm.onOk; nothing from the event is passed
 * on.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OperationActionListener implements ActionListener {

    final DescriptorForm form;

    OperationActionListener(DescriptorForm form) {
        this.form = form;
    }

    public void actionPerformed(ActionEvent e) {
        form.onOk();
    }
}
