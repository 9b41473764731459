package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Calls the form's onEditDlp on every action; the event is ignored.
 */
class CloseActionListener implements ActionListener {
    final DescriptorForm form;

    CloseActionListener(final DescriptorForm form) {
        this.form = form;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        this.form.onEditDlp();
    }
}
